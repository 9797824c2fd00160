package unnamed;

public interface EntityListener
{
	boolean isActive();

	void bindTo(Unit unit, int index);

	int getIndex();

	boolean canAccept(int event);

	void onBound(Unit unit);
}
