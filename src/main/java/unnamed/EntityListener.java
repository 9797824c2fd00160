/*
 * Contract for objects hit by a Unit, with defence and evasion checks.
 */
package unnamed;

public interface EntityListener
{
	boolean isActive();

	void takeHit(Unit unit, int index);

	int getDefence();

	boolean evades(int event);

	void onEvade(Unit unit);
}
