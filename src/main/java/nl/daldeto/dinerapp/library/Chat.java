/*
 * Holds one chat message: its id, text, sender name, date, link and click flag, type fields,
 * company id, status, and whether the current user sent it. The constructor sets every field once,
 * and only getters follow, so a message cannot change after it is built.
 */
package nl.daldeto.dinerapp.library;

public class Chat {
    private int id;
    private String text;
    private String date;
    private String name;
    private String link;
    private boolean click;
    private String typ;
    private int status;
    private String reservationtyp;
    private String companyid;
    private boolean belongsToCurrentUser;

    /**
     * The parameter order differs from the field order (name before date, click before link), so
     * callers must follow this signature rather than the field list.
     */
    public Chat(int id, String text, String name,String date,boolean click,String link,boolean belongsToCurrentUser,String typ,String companyid,String reservationtyp,int status) {
        this.id = id;
        this.text = text;
        this.date = date;
        this.name = name;
        this.link = link;
        this.click = click;
        this.typ = typ;
        this.reservationtyp = reservationtyp;
        this.companyid = companyid;
        this.belongsToCurrentUser = belongsToCurrentUser;
        this.status = status;
    }

    public int getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public String getName() { return this.name; }

    public String getDate() {
        return  this.date;
    }

    public boolean getClick() {
        return this.click;
    }
    public String getLink() {
        return this.link;
    }
    public String getTyp() {
        return  this.typ;
    }
    public int getStatus() { return  this.status; }
    public String getReservationTyp() {
        return  this.reservationtyp;
    }
    public String getCompanyId() {
        return  this.companyid;
    }

    /**
     * Tells messages sent by the current user apart from messages sent by others.
     */
    public boolean isBelongsToCurrentUser() {
        return this.belongsToCurrentUser;
    }
}
