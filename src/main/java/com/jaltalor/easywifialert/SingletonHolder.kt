package com.jaltalor.easywifialert

/**
 * Singleton initialized with constructor parameters, thread safe. Creates a SingletonHolder using
 * the specified creation block.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
	private var creator: ((A) -> T)? = creator
	@Volatile private var instance: T? = null

	/**
	 * The volatile read skips the lock once an instance exists. After that, the argument is
	 * ignored.
	 */
	fun getInstance(arg: A): T {
		val i = instance
		if (i != null) {
			return i
		}

		return synchronized(this) {
			val i2 = instance
			if (i2 != null) {
				i2
			} else {
				val created = creator!!.invoke(arg)
				instance = created
				// Release the creator once it has been used.
				creator = null
				created
			}
		}
	}
}
