/*
 * Suspending pass-through that hands a node id and a nullable nickname to DatabaseDAL.
 */
package com.jaltalor.easywifialert

import com.jaltalor.easywifialert.datalayer.DatabaseDAL

suspend fun setNickName(nodeId: Long,
						nickName: String?) {
	DatabaseDAL.setNickName(nodeId,
		nickName)
}
