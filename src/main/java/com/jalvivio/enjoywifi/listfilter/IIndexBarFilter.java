package com.jalvivio.enjoywifi.listfilter;

/**
 * 
 * @ClassName: IIndexBarFilter
 * @Description: listview 顶部快速索引控件
 * 
 */
public interface IIndexBarFilter {
 /**
  * Called with the selected index and its text; the implementation filters its list from these.
  */
 public void filterList(float yPrecent,int selectedIndex,String selectText);
}
