/*
 * Downloads a manufacturer prefix list over HTTP and turns each line that starts like a three-byte
 * MAC prefix into a Vendor. After saving the vendors, it rewrites the vendor name of every stored
 * node. execute runs downloadAndUpdate and reports the count, or -1, through the listener, unless
 * cancel ran first. cancel clears isWorking, which stops the read loop at the next line and skips
 * the database stage. Negative first values sent through publishProgress, CHANGE_MAX and
 * SET_INDETERMINATE, are control messages rather than a byte count.
 */
package com.jaltalor.easywifialert.tasks

import android.text.TextUtils
import com.jaltalor.easywifialert.ErrorManager
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.Vendor
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.regex.Pattern
import kotlin.io.buffered
import kotlin.text.Charsets

class NicDatabaseUpdater(private val listener: NicDatabaseUpdaterListener) {
	private val LOG_TAG: String = NicDatabaseUpdater::class.java.simpleName
	private var errorMessage: String? = null
	var fileSize = 0
	var isWorking = false
	private var cancelled = false
	var stage = 0
	var vendorListSize = 0
	/**
	 * Accepts lines starting with three hex pairs joined by '.' or ':', such as "00:1A:2B Xerox".
	 * The trailing ".*" lets matches() succeed on the whole line.
	 */
	private val pattern: Pattern =
		Pattern.compile("^([0-9A-Fa-f]{2}[.:]){2}([0-9A-Fa-f]{2}).*")
	
	
	
	suspend fun execute() {
		isWorking = true
		cancelled = false
		stage = 1
		val result = downloadAndUpdate()
		// A cancelled run was already reported through onCancelled.
		if (!cancelled) listener.onPostExecute(result, false)
	}
	
	
	
	fun cancel(){
		isWorking = false
		cancelled = true
		listener.onCancelled()
	}
	
	
	
	fun publishProgress(vararg values: Int){
		listener.onProgressUpdate(*values)
	}
	
	
	
	private suspend fun downloadAndUpdate(): Int {
		val vendors: MutableList<Vendor> = ArrayList()
		var connection: HttpURLConnection? = null
		var br: BufferedReader? = null
		var entriesUpdated = 0
		try {
			val url = URL(System.getProperty(DOWNLOAD_URL_PROPERTY, downloadUrl))
			connection = url.openConnection() as HttpURLConnection
			connection.readTimeout = 5000
			connection.connectTimeout = 5000
			connection.requestMethod = "GET"
			connection.doInput = true
			connection.connect()
			val stream = connection.getInputStream() ?: return -1
			fileSize = connection.getContentLength()
			// Puts the maximum in the same thousand-byte unit as total / 1000 below. A length of
			// 2,500,000 gives 2500, and an unknown length gives 1500.
			fileSize = if (fileSize <= 0) {
				// Unknown length: assume about 1.5 MB.
				(1.5 * 1000).toInt()
			} else {
				// Normalize into 1/1000th of a mb.
				fileSize / 1000
			}
			this.publishProgress(CHANGE_MAX, fileSize)
			br = InputStreamReader(stream, Charsets.UTF_8).buffered()
			var currentLine: String?
			var total = 0
			var lineSize: Int
			
			while ((br.readLine().also { currentLine = it }) != null) {
				if (!isWorking) break
				// readLine drops the line terminator, so total can end slightly below the content
				// length.
				lineSize = currentLine!!.toByteArray(Charsets.UTF_8).size
				total += lineSize
				 this.publishProgress(total / 1000)
				val matcher = pattern.matcher(currentLine!!)
				if (matcher.matches()) {
					try {
						// The limit of 3 keeps everything after the second whitespace run in
						// fields[2], so a long name with spaces stays whole.
						val fields = currentLine!!.split("\\s+".toRegex(), 3).toTypedArray()
						// "00:1A:2B:30/28" keeps the part before the slash. Without a slash, only
						// an eight-character field is used, and anything else gives null, which
						// skips the line.
						val macAddress = if (fields[0].contains("/")) {
							fields[0].split("/".toRegex()).dropLastWhile { it.isEmpty() }
								.toTypedArray()[0]
						} else if (fields[0].length == 8) {
							fields[0]
						} else {
							null
						}
						
						if (!TextUtils.isEmpty(macAddress)) {
							val longName: String? = when (macAddress) {
								"00:00:00" -> {
									"XEROX CORPORATION"
								}
								
								else -> {
									// A missing third field throws an index exception, which drops
									// to the short name and then to null.
									try {
										fields[2]
									} catch (e: Exception) {
										try {
											// Some lack a long name; fall back to the short name.
											fields[1]
										} catch (e2: Exception) {
											null
										}
									}
								}
							}
							
							
							if (!(longName.isNullOrEmpty())) {
								// Remove the '#' (if any) and then trim the field.
								var sLongNameFormatted = if (longName.startsWith("#")) {
									longName.replaceFirst("#".toRegex(), "")
								} else {
									longName
								}
								sLongNameFormatted = sLongNameFormatted.trim { it <= ' ' }
								vendors.add(Vendor(sLongNameFormatted, macAddress))
							}
						}
					} catch (e: Exception) {
						ErrorManager.handleError(e)
						// One bad line ends the whole run with -1 before anything is saved.
						return -1
					}
				}
			}
			
			try {
				stream.close()
				br.close()
			} catch (e: IOException) {
				ErrorManager.handleError(e)
			}
			
			// After cancel this is false, so nothing is written and 0 is returned.
			if (isWorking) {
				stage = 2
				vendorListSize = vendors.size
				// Show an indeterminate progress bar while the database is updated.
				this.publishProgress(SET_INDETERMINATE, vendors.size)
				if (vendors.size > 0) {
					
					// The reported count is the size of the list that saveVendors returns.
					entriesUpdated = DatabaseDAL.saveVendors(vendors).size

					val nodes = DatabaseDAL.getAllNodes()

					for (node in nodes) {
						// Runs after saveVendors, so each node's name is looked up once the new
						// vendor rows are written.
						node.VendorName = DatabaseDAL.getVendorName(node)
						DatabaseDAL.upsertNode(node)
					}

				}
			}
		} catch (e: SocketTimeoutException) {
			ErrorManager.handleError(e)
			return -1
		} catch (e: IOException) {
			ErrorManager.handleError(e)
			return -1
		} finally {
			
			// Runs on every exit, including the early returns, so isWorking never stays true after
			// a run.
			isWorking = false
			connection?.disconnect()
			try {
				br?.close()
			} catch (e: IOException) {
				ErrorManager.handleError(e)
			}
		}
		
		return entriesUpdated
	}



	companion object {
		/** A JVM system property that points the download elsewhere, such as a server on this machine. */
		const val DOWNLOAD_URL_PROPERTY = "easywifialert.manuf.url"
		const val CHANGE_MAX = -2
		const val SET_INDETERMINATE = -3
		private const val downloadUrl = "https://code.wireshark.org/review/gitweb?p=wireshark.git;a=blob_plain;f=manuf"
	}
}
