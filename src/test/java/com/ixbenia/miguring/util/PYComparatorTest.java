/*
 * Checks that PYComparator sorts SortEntry keys by their pinyin spelling, with Latin names in
 * among them. It also checks that HanziToPinyin gives the lowercase spelling and that
 * getInitialLetter turns it into an uppercase initial.
 */
package com.ixbenia.miguring.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PYComparatorTest {

   private static SortEntry entry(String key) {
      SortEntry e = new SortEntry();
      e.setKey(key);
      return e;
   }

   /** Names sort by pinyin, mixed with Latin names; names not starting with a letter go last. */
   @Test
   public void namesSortByPinyin() {
      List<SortEntry> list = new ArrayList<SortEntry>();
      for (String key : new String[] { "张三", "123", "李四", "Bob", "阿明", "陈奕迅" }) {
         list.add(entry(key));
      }
      Collections.sort(list, new PYComparator());
      StringBuilder order = new StringBuilder();
      for (SortEntry e : list) {
         order.append(e.getKey()).append(' ');
      }
      // By spelling, a-ming, Bob, chen, li and zhang come in that order. "123" has no letter
      // initial, so it is expected after all of them.
      assertEquals("阿明 Bob 陈奕迅 李四 张三 123 ", order.toString());
      // Hanzi become lowercase pinyin without spaces, and the Latin letters that follow are kept
      // as they are.
      assertEquals("zhangsanabc", HanziToPinyin.convertPinyin("张三abc"));
      assertEquals("Z", PYComparator.getInitialLetter(HanziToPinyin.convertPinyin("张三")));
   }
}
