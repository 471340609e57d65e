package com.quaravex.nitro.templates.carousel;

class IndexConverter {
    public static final int DEFAULT_BACK_BUFFER = 5;
    public static final int ITEM_COUNT = 1000;

    public IndexConverter() {
    }

    public static int indexFromPosition(int position, int itemCount) {
        // pager positions start in the middle of ITEM_COUNT; map them onto the data set
        position -= ITEM_COUNT / 2;
        // Java's % keeps the sign: position 498 with 4 items gives -2, then 2. Zero items throws
        // ArithmeticException.
        int dataIndex = position % itemCount;
        if (dataIndex < 0) {
            // add one more cycle to get the index >= 0
            dataIndex += itemCount;
            dataIndex = Math.abs(dataIndex);
        }
        return dataIndex;
    }
}
