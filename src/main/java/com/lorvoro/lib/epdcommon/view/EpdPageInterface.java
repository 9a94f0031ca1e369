package com.lorvoro.lib.epdcommon.view;

/**
 * Between enterObsaTorMode and leaveObsaTorMode, EpdListView page turns skip full refreshes.
 */
public interface EpdPageInterface {

  void goNextPage();

  void setTotalPages(int total_pages);

  void setCurrentPage(int currentPage);

  void goPreviousPage();

  void enterObsaTorMode();

  void leaveObsaTorMode();

}
