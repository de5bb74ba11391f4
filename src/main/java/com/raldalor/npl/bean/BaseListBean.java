package com.raldalor.npl.bean;

import com.common.sns.bean.BaseBean;

/**
 * A list answer: {"code", "msg", "data": {"list": [...]}}.
 */
public class BaseListBean<T> extends BaseBean<ListBean<T>> {
}
