package com.dranoto.sg;

/**
 * Title and text of a result dialog, carried as the obj of message 2 to PayHandler.
 */
final class DialogContent {
    DialogContent(String title, String text) {
        this.title = title;
        this.text = text;
    }

    String title;
    String text;
}
