package com.belvivio.mima.myutil;

/**
 * 单选列表的一项：值和显示文字
 */
public class ChoiceItem {
    /**
     * SingleSelectAdapter compares this value to find the current item.
     */
    private final int value;
    private final String text;

    public ChoiceItem(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
