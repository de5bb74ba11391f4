/*
 * Generic holder for the list inside a list answer's data.
 */
package com.raldalor.npl.bean;

import java.util.List;

public class ListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
