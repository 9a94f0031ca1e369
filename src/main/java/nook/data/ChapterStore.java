/*
 * Chapter storage keyed by a book id string. Callers read a book's chapter list, save the whole
 * list from strings, or insert, update or delete one chapter by its id. Each Chapter exposes
 * title, href, position, level, file name, index and id.
 */
package nook.data;

import java.util.List;

public interface ChapterStore {
    List<Chapter> getChapters(String bookId);

    void saveChapters(String bookId, List<String> chapters);

    void insertChapter(String id, String title, String src, String position, int level, String bookId);

    void updateChapter(String id, String title, String src, String position, int level, int newIndex, String bookId);

    void deleteChapter(String id, String bookId);

    interface Chapter {
        String getTitle();

        String getHref();

        String getPosition();

        int getLevel();

        String getFileName();

        int getIndex();

        long getId();

    }
}
