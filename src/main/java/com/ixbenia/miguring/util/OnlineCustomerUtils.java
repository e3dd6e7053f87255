/*
 * Builds a string from an object's own declared fields. For each field it calls the field's getter
 * by reflection and appends the name, the separator, the value and the suffix whenever the value
 * is non-empty. The fields can first be sorted by name, and one field name can be skipped.
 */
package com.ixbenia.miguring.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

public class OnlineCustomerUtils {
    /**
     * 根据对象的成员属性和他们的get方法返回的值拼接成一个字符,
     * 如果对象A有属性a,b,那就自动搜索get方法,执行它,拼接成形如"a值b值"这样格式的字符串
     *
     * @param obj   为一个实体类对象,并要有get方法
     * @param ascii 是否按照ASCII编号方式由小到大排序,不排序就取得属性就默认的上到下顺序
     * @param param param[0]:如果非空,则表示忽略此属性名的属性 param[1]:属性名与值之间的连接符 param[2]:拼接每项的后缀
     */
    public static <T> String concat(T obj, boolean ascii, final String... param) {
        StringBuffer sBuffer = new StringBuffer();
        // Only fields declared on the object's own class are read, static ones included, and
        // inherited fields are ignored.
        Field[] fields = obj.getClass().getDeclaredFields();
        /*****sort fields****/
        if (ascii) {
            // Names are compared by character code, so uppercase sorts before lowercase. When one
            // name is a prefix of the other, the shorter comes first, so "id" sorts before
            // "idType".
            Arrays.sort(fields, new Comparator<java.lang.reflect.Field>() {
                public int compare(Field o1, Field o2) {
                    for (int i = 0; true; i++) {
                        if (o1.getName().length() <= i)
                            return -1;
                        if (o2.getName().length() <= i)
                            return 1;
                        int c1 = o1.getName().charAt(i);
                        int c2 = o2.getName().charAt(i);
                        if (c1 == c2)
                            continue;
                        else
                            return c1 - c2;
                    }
                }
            });
        }

        String name = "";
        String endfix = "";//每一项的后缀
        String prefix = "";//属性名与值之间的连接符
        // param[0] names a field to skip, and an empty or null entry skips nothing. A missing
        // separator or suffix defaults to the empty string.
        if (param != null && param.length > 0) {
            name = param[0];
            if (param.length > 1) {
                prefix = param[1];
                if (param.length > 2) {
                    endfix = param[2];//每一项的后缀
                }
            }
        }
        for (int i = 0; i < fields.length; i++) {
            if (TextUtils.isEmpty(name) || !name.equals(fields[i].getName())) {
                try {
                    // The getter name is "get" plus the field name with its first letter
                    // upper-cased, so userName becomes getUserName. A missing or non-public
                    // getter, or one that returns a non-String, throws. That field is then left
                    // out after its stack trace is printed.
                    String tempName = new StringBuilder().append(fields[i].getName()
                            .substring(0, 1).toUpperCase())
                            .append(fields[i].getName().substring(1)).toString();
                    //执行实体类的get方法
                    Method m = obj.getClass().getMethod("get" + tempName);
                    String value = (String) m.invoke(obj);
                    if (!MiguRingUtils.isEmpty(value)) { //值不为空
                        sBuffer.append(fields[i].getName()).append(prefix)
                                .append(value).append(endfix);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Deletes exactly one character, so a trailing suffix is fully removed only when it is one
        // character long. For example, with suffix "&" the text "a=1&b=2&" becomes "a=1&b=2".
        if (!TextUtils.isEmpty(endfix) && sBuffer.length() > 0) {
            //删除最后一个字符
            sBuffer.deleteCharAt(sBuffer.length() - 1);
        }
        return sBuffer.toString();
    }
}
