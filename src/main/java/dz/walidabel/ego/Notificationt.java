/*
 * Data holder for one notification: Tamp, which is parsed as epoch milliseconds, Type, which picks
 * the icon, plus Title and Body.
 */
package dz.walidabel.ego;

public class Notificationt {

    private String Tamp,Type,Title,Body;

    public Notificationt(String tamp, String type, String title, String body) {
        Tamp = tamp;
        Type = type;
        Title = title;
        Body = body;
    }

    /**
     * Firestore needs this no-arg constructor to create instances before filling them through the
     * setters.
     */
    public Notificationt(){}

    public String getTamp() {
        return Tamp;
    }

    public void setTamp(String tamp) {
        Tamp = tamp;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }
}
