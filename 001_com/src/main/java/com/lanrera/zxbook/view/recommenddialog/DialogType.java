/*
 * Maps the numeric window type ids sent by the server to named dialog kinds, each with a string
 * key and a flag, and lets callers look a kind up by id.
 */
package com.lanrera.zxbook.view.recommenddialog;

public enum DialogType {
    NEW_USES_GIFT(1, "new_user_gift", false),
    PICTURE_SERVICE(2, "recommend_picture", true),
    RECOMMEND_BOOK(3, "recommend_book", true),
    FREE(4, "free", false),
    SUBSIDY(6, "subsidy", true),
    CHARGE(8, "charge", true),
    LOTTERY(9, "lottery", true),
    FREE_RECEIVE_SUCCESS(12, "free_receive_success", true);

    /**
     * Id values skip numbers, so ordinal() cannot stand in for the id.
     */
    private int id;
    private boolean hasCount;
    private String key;
    DialogType(int id, String key, boolean hasCount) {
        this.id = id;
        this.key = key;
        this.hasCount = hasCount;
    }

    /**
     * Returns the constant with a matching id. Ids with no constant, such as 5, 7, 10 or 11, give
     * null, so callers must check the result.
     */
    public static DialogType fromId(int id) {
        switch (id) {
            case 1:
                return NEW_USES_GIFT;
            case 2:
                return PICTURE_SERVICE;
            case 3:
                return RECOMMEND_BOOK;
            case 4:
                return FREE;
            case 6:
                return SUBSIDY;
            case 8:
                return CHARGE;
            case 9:
                return LOTTERY;
            case 12:
                return FREE_RECEIVE_SUCCESS;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

}
