/*
 * Two list-item callbacks, each given the item's position and object.
 */
package app.welnelor.volumebooster.interfaces;

public interface OnMyCommonItem {void onItemClick(int pos,Object o);void onMoreClick(int pos,Object o);}
