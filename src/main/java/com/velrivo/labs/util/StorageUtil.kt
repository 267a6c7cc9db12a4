/*
 * Measures storage and manages files: computed properties ask StatFs about the data partition and
 * primary external storage, formatters turn byte counts into short text, and recursive helpers
 * list, size and delete directory trees. Nothing is cached, so each property is re-read from
 * StatFs on every access.
 */
package com.velrivo.labs.util

import android.os.Environment
import android.os.StatFs
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.DecimalFormat

object StorageUtil {
    const val WHATSAPP_MEDIA_LOCATION = "WhatsApp/Media/"
    const val TELEGRAMX_FILE_LOCATION = "Android/data/org.thunderdog.challegram/files"

    // Get the user data partition's memory
    val internalTotalMemory: Long
        get() {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.absolutePath)
            // Capacity is block count times block size, both Long so large partitions don't
            // overflow Int.
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            return totalBlocks * blockSize
        }

    // Accessing free memory
    val internalFreeMemory: Long
        get() {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.absolutePath)
            val blockSize = stat.blockSizeLong
            // Available blocks count only space usable by apps, which can be less than all free
            // blocks.
            val availableBlocks = stat.availableBlocksLong
            return availableBlocks * blockSize
        }

    // Accessing the external memory
    val externalTotalMemory: Long
        get() {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.absolutePath)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            return totalBlocks * blockSize
        }

    val externalFreeMemory: Long
        get() {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.absolutePath)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            return availableBlocks * blockSize
        }

    val totalMemory: Long
        get() = internalTotalMemory + externalTotalMemory

    val totalFreeMemory: Long
        get() = internalFreeMemory + externalFreeMemory

    fun humanReadableByteCount(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) {
            return "$bytes B"
        }
        // exp is the power of unit just below bytes: for 1536 with si false, log 1536 / log 1024
        // is about 1.06, so exp is 1, the prefix is Ki and the result is 1.5 KiB; with si true it
        // is 1.5 kB.
        val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
        val pre = ((if (si) "kMGTPE" else "KMGTPE")[exp - 1]).toString() + if (si) "" else "i"
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
    }

    /**
     * Returns files only, never the directories themselves; a parent whose listing is null, such
     * as a plain file or unreadable folder, yields an empty list.
     */
    fun getListFiles(parentDir: File): List<File> {
        val inFiles = ArrayList<File>()
        val files = parentDir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    inFiles.addAll(getListFiles(file))
                } else {
                    inFiles.add(file)
                }
            }
        }
        return inFiles
    }

    fun getFilesCount(directory: File): Int {
        return getListFiles(directory).size
    }

    /**
     * A plain file is measured directly; for a directory, sizes of nested files are summed, and a
     * null listing counts as zero.
     */
    fun getFolderSize(directory: File): Long {
        var size: Long = 0
        size = if (directory.isDirectory) {
            if (directory.listFiles() != null) {
                for (child in directory.listFiles()!!) {
                    size += if (child.isDirectory) {
                        getFolderSize(child)
                    } else {
                        child.length()
                    }
                }
            }
            size
        } else {
            directory.length()
        }

        return size
    }

    fun getReadableFileSize(size: Long): String {
        if (size <= 0) return "0"
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // For 1536, the log10 ratio gives digitGroups 1, so 1536 / 1024 formats as 1.5 kB; sizes
        // of zero or below return 0 with no unit.
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    fun deleteDirectory(directory: File) {
        // A missing directory is not an error; contents are cleared first because File.delete only
        // removes an empty directory.
        if (!directory.exists()) return
        cleanDirectory(directory)
        if (!directory.delete()) {
            throw IOException("Unable to delete directory $directory.")
        }
    }

    @Throws(IOException::class)
    private fun forceDelete(file: File) {
        if (file.isDirectory()) {
            deleteDirectory(file)
        } else {
            // Existence is checked before deleting so a failed delete can be reported as a missing
            // file rather than a general I/O error.
            val filePresent = file.exists()
            if (!file.delete()) {
                if (!filePresent) {
                    throw FileNotFoundException("File does not exist: $file")
                }
                throw IOException("Unable to delete file: $file")
            }
        }
    }

    @Throws(IOException::class)
    private fun cleanDirectory(directory: File) {
        val files = verifiedListFiles(directory)
        // Keeps going after a failed delete so as much as possible is removed, then throws only
        // the last exception caught.
        var exception: IOException? = null
        for (file in files) {
            try {
                forceDelete(file)
            } catch (ioe: IOException) {
                exception = ioe
            }

        }
        if (null != exception) {
            throw exception
        }
    }

    @Throws(IOException::class)
    private fun verifiedListFiles(directory: File): Array<File> {
        if (!directory.exists()) {
            throw IllegalArgumentException(directory.toString() + " does not exist")
        }

        if (!directory.isDirectory) {
            throw IllegalArgumentException(directory.toString() + " is not a directory")
        }

        // listFiles returns null when the listing fails, as when security restricts it.
        return directory.listFiles() ?: throw IOException("Failed to list contents of $directory")
    }

}
