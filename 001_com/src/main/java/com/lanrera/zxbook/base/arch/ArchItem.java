package com.lanrera.zxbook.base.arch;

import java.io.Serializable;

/** 所有要使用 ItemAdapter 的 item 类都需要实现的"幌子"接口 必须实现Serializable */
public interface ArchItem extends Serializable {}
