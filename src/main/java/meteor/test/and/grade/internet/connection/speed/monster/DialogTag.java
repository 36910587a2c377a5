/*
 * Holds the title and message that showAnchored reads from an anchor view's tag.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

public final class DialogTag {
    public String title;
    public String message;

    public DialogTag(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
