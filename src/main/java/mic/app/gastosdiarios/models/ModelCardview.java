/*
 * Holds the description of one dashboard card: the constructor stores the id, position and
 * visibility it is given, and maps the id to an Android string resource for the title, a layout
 * resource and a constant name. Afterwards the object only returns these values and has no
 * setters, so a card with another layout or title needs a new instance.
 */
package mic.app.gastosdiarios.models;

import mic.app.gastosdiarios.R;

public class ModelCardview {

    /**
     * Card ids accepted by the constructor; ids 0 to 8 and 99 each select one title, layout and
     * name.
     */
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAINING = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;
    private static final int CARD_EMPTY = 99;

    /**
     * Selects the card; kept as passed, even when it matches none of the ids above.
     */
    private int idCard;
    /**
     * Position stored as given; nothing here checks its range or duplicates.
     */
    private int index;
    private String cardName;
    private int layout;
    private int title;
    private boolean isVisible;

    public ModelCardview(int idCard, int index, boolean isVisible) {
        this.idCard = idCard;
        this.index = index;
        this.isVisible = isVisible;

        // There is no default branch, so an id outside the listed constants leaves title and
        // layout at 0 and cardName null; for example, id 10 gives getLayout() 0 and getCardName()
        // null.
        switch (idCard) {
            case CARD_FLOW_RECENT_DAYS:
                title = R.string.card_flow_recent_days;
                layout = R.layout.card_flow_recent_days;
                cardName = "CARD_FLOW_RECENT_DAYS";
                break;
            case CARD_BALANCE:
                title = R.string.card_balance_monthly;
                layout = R.layout.card_balance;
                cardName = "CARD_BALANCE";
                break;
            case CARD_BALANCE_REMAINING:
                title = R.string.card_balance_remainings_monthly;
                layout = R.layout.card_balance_remainings;
                cardName = "CARD_BALANCE_REMAINING";
                break;
            case CARD_LAST_TEN_RECORDS:
                title = R.string.card_last_ten_records;
                layout = R.layout.card_list;
                cardName = "CARD_LAST_TEN_RECORDS";
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                title = R.string.card_summary_by_category_monthly;
                layout = R.layout.card_summary_by_category;
                cardName = "CARD_SUMMARY_BY_CATEGORY";
                break;
            case CARD_CHART_PIE:
                title = R.string.card_chart_pie_monthly;
                layout = R.layout.card_chart;
                cardName = "CARD_CHART_PIE";
                break;
            // The three button cards (ids 6, 7 and 8) share one title string and differ only in
            // their layout resource.
            case CARD_BUTTONS_ADD_01:
                title = R.string.card_buttons_add;
                layout = R.layout.card_buttons_add_01;
                cardName = "CARD_BUTTONS_ADD_01";
                break;
            case CARD_BUTTONS_ADD_02:
                title = R.string.card_buttons_add;
                layout = R.layout.card_buttons_add_02;
                cardName = "CARD_BUTTONS_ADD_02";
                break;
            case CARD_BUTTONS_ADD_03:
                title = R.string.card_buttons_add;
                layout = R.layout.card_buttons_add_03;
                cardName = "CARD_BUTTONS_ADD_03";
                break;
            // Id 99 maps to the empty-card layout and the empty-text string.
            case CARD_EMPTY:
                title = R.string.text_empty;
                layout = R.layout.card_empty;
                cardName = "CARD_EMPTY";
                break;
        }
    }

    public String getCardName() {
        return cardName;
    }

    public int getIdCard() {
        return idCard;
    }

    public int getIndex() {
        return index;
    }

    public int getLayout() {
        return layout;
    }

    public int getTitle() {
        return title;
    }

    public boolean isVisible() {
        return isVisible;
    }
}
