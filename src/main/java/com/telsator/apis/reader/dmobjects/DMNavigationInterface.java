package com.telsator.apis.reader.dmobjects;

/** Lets an external page object move the reader to another page. */
public interface DMNavigationInterface {

    void gotoPage(int sectionIndex, int pageIndex);
}
