/*
 * One report row holding a concept, label, date, sign and amount, with optional detail, account
 * and currency code. getIndex returns one of concept, label or date, chosen by a column name kept
 * in indexColumn; setIndex changes that choice. Both constructors start indexing by concept, and
 * amount, date, detail and sign can be changed later.
 */
package mic.app.gastosdiarios.models;

public class ModelReportSimple {

    private double amount;
    /**
     * Column name read by getIndex; both constructors set it to "concept".
     */
    private String indexColumn;
    private String concept;
    private String date;
    private String label;
    private String detail;
    private String account;
    private String isoCode;
    private String sign;


    public ModelReportSimple(String concept, String label, String date, String sign, double amount) {

        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        // The short constructor sets detail to empty and leaves account and isoCode null.
        this.detail = "";
        this.indexColumn = "concept";
    }

    public ModelReportSimple(String concept, String label, String date, String sign, double amount, String detail, String account, String isoCode) {

        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.detail = detail;
        this.account = account;
        this.isoCode = isoCode;
        this.indexColumn = "concept";
    }

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public String getConcept() {
        return concept;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * "label" returns the label and "date" returns the date; any other name, including "concept",
     * returns the concept. For example, after setIndex("date") this returns the date. After
     * setIndex(null), the equals call throws a NullPointerException.
     */
    public String getIndex() {

        if (indexColumn.equals("label"))
            return label;
        else if (indexColumn.equals("date"))
            return date;
        else
            return concept;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getLabel() {
        return label;
    }

    public String getSign() {
        return sign;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Only "label" and "date" have an effect of their own; any other name falls back to the
     * concept.
     */
    public void setIndex(String column) {
        this.indexColumn = column;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
