package com.lorvoro.lib.newspaper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Opening an article finds the section that holds it. */
public class NewspaperTest {

    private static Newspaper.Section section(String... articlePaths) {
        Newspaper.Section section = new Newspaper.Section();
        List<Newspaper.Article> articles = new ArrayList<>();
        for (String path : articlePaths) {
            Newspaper.Article article = new Newspaper.Article();
            article.path = path;
            articles.add(article);
        }
        section.articles = articles;
        return section;
    }

    @Test
    public void findsTheSectionOfAnArticleOrMinusOne() {
        Newspaper paper = new Newspaper();
        paper.setSections(Arrays.asList(section("front/1", "front/2"), section("sports/1")));

        assertEquals(0, paper.findSectionIndex("front/2"));
        assertEquals(1, paper.findSectionIndex("sports/1"));
        assertEquals(-1, paper.findSectionIndex("weather/1"));
    }
}
