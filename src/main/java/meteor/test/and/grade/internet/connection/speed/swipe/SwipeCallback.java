/*
 * Receives the adapter position of each list item that the swipe helper reports as swiped away.
 */
package meteor.test.and.grade.internet.connection.speed.swipe;

public interface SwipeCallback
{
	void onItemDismissed(final int position);
}
