/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util.data;

import java.io.Serializable;

/**
 * 可序列化的实体
 */
public interface DistSerializable extends Serializable {
}
