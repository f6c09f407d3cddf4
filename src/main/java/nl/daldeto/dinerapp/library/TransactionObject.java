package nl.daldeto.dinerapp.library;

/**
 * One row of the restaurant choice list: a name with its distance, or a section header.
 */
public class TransactionObject {
    private String tName;
    private String amount;
    private String typ;
    private String compId;
    private String filter;

    public TransactionObject(String tName, String amount, String typ, String compId, String filter) {
        this.tName = tName;
        this.amount = amount;
        this.typ = typ;
        this.compId = compId;
        this.filter = filter;
    }

    public String gettName() {
        return tName;
    }

    public String getAmount() {
        return amount;
    }

    public String getTyp() {
        return typ;
    }

    public String getCompId() {
        return compId;
    }

    public String getFilter() {
        return filter;
    }
}
