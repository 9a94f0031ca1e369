package app.reader;

import android.content.Context;
import android.text.TextUtils;

import app.resources2.StringIds;

/**
 * The page text of a contents, bookmark or note row: the page's name where the book names its
 * pages otherwise than by number (a PDF's "iv"), with the number beside it.
 */
public final class PageLabelFormatter {

    private PageLabelFormatter() {
    }

    public static String formatPageLabel(Context context, String pageLabel, int pageNumber) {
        boolean pdf = ReadingProgress.getInstance().isPdf();
        String number = String.valueOf(pageNumber);
        if (TextUtils.isEmpty(pageLabel) || pageLabel.equals(number)) {
            return context.getString(pdf ? StringIds.page_number_label_for_same_page_name_and_number_for_pdf
                    : StringIds.page_number_label_for_same_page_name_and_number, number);
        }
        return context.getString(pdf ? StringIds.page_number_label_for_different_page_name_and_number_for_pdf
                : StringIds.page_number_label_for_different_page_name_and_number, pageLabel, number);
    }
}
