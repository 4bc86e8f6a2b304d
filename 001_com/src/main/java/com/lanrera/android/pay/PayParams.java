package com.lanrera.android.pay;

import java.io.Serializable;

/*
 * 注意：PayParams类必须实现Serializable，因为要通过Serializable携带参数
 */
public interface PayParams extends Serializable {
}
