/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import java.util.Collection;

public class CollectionUtil {

	public static boolean isEmptys(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
