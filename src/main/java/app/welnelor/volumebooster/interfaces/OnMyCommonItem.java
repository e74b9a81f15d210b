package app.welnelor.volumebooster.interfaces;

/**
 * Two click callbacks, each given an item position and its object.
 */
public interface OnMyCommonItem {void OnMyClick1(int pos,Object o);void OnMyClick2(int pos,Object o);}
