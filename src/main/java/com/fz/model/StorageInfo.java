/*
 * Serializable record of a storage path, its state text and a removable flag; a null state counts
 * as unmounted.
 */
package com.fz.model;

import java.io.Serializable;

public class StorageInfo implements Serializable {
		
		public String path;
		public String state;
		public boolean isRemoveable;
		
		public StorageInfo(String path){
			this.path=path;
		}
		
		public boolean isMounted() {
			return "mounted".equalsIgnoreCase(state);
		}

	}
