package com.lorvoro.lib.epdcommon.view;

/**
 * Maps list positions to pagination pages.
 */
public interface EpdPagePositionInterface {
  public int getNextPositionByPage(int position);
  public int getPrevPositionByPage(int position);
  public int getPaginationPosition(int position);
  public int getPaginationTotalPage();
}
