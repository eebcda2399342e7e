/*
 * Pairs a sub-menu background resource id with a name.
 */
package com.baidu.hi.blog.widget.anipub;

public class AnimPubModel {
	public String name;
	public int soureId;

	public AnimPubModel(){

	}

	public AnimPubModel(int soureId) {
		super();
		this.soureId = soureId;
		this.name = "";
	}

}
