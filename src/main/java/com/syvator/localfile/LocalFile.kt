/*
 * Wraps an absolute path string in suspending file operations that return a FileResult Success or
 * Failure instead of throwing. Each operation runs on the given context, or on Dispatchers.IO when
 * none was given; delete, exists and writeBytes also switch to Dispatchers.Default inside it. The
 * text operations build on the byte ones: readText decodes readBytes, writeText encodes into
 * writeBytes, and replace chains readText and writeText.
 */
package com.syvator.localfile

import java.io.File
import java.nio.file.Files
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalFile(val absoluteFilename: String, val context: CoroutineContext? = null) {
    companion object{
        fun getDefaultDispatcher(): CoroutineContext {
            return Dispatchers.IO
        }
    }

    val absolute
       get(): String {
            return absoluteFilename
        }

    val name
        get():String  {
           // Returns the text after the last "/", so "/tmp/a/b.txt" gives "b.txt"; a path with no
           // "/" is returned whole.
           return absolute.substringAfterLast("/")
        }

    // The given context, or the IO dispatcher when none was given
    val _context
    get(): CoroutineContext {
        return context?: getDefaultDispatcher()
    }
    override fun toString(): String {
     return absoluteFilename
    }
    suspend fun mkdir(): FileResult<Boolean> = withContext(_context) {
        try {
         // mkdir creates only the last path element and reports an existing path or a missing
         // parent as Success(false), not as a Failure.
         FileResult.Success(File(absoluteFilename).mkdir())
        }
        catch (t: Throwable) {
            FileResult.Failure(t)
        }
    }

    suspend fun deleteRecursively(): FileResult<Boolean> = withContext(_context) {
        try {
            FileResult.Success(File(absoluteFilename).deleteRecursively())
        }
        catch (t: Throwable) {
            FileResult.Failure(t)
        }
    }

    suspend fun listFiles(): FileResult<List<LocalFile>> = withContext(_context) {
try{
     // listFiles gives null when the path is not a readable directory; the !! then throws, and the
     // catch returns that as a Failure. Each child keeps the original context argument, so a null
     // context still means the IO dispatcher.
     FileResult.Success( File(absolute).listFiles()!!.toList().map{
        LocalFile(it.absolutePath, context)
    })
}catch (t: Throwable){
    FileResult.Failure(t)
}
    }
    suspend fun isDirectory(): FileResult<Boolean> = withContext(_context) {
        try{
            FileResult.Success(File(absolute).isDirectory)
        }catch (t: Throwable){
            FileResult.Failure(t)
        }
    }

    // Runs the block with this file, then deletes the file
    suspend fun use(block: suspend (LocalFile)->Unit) {
        withContext(_context) {
            // The file is deleted only after the block returns normally; if the block throws, the
            // exception propagates and delete is skipped. The FileResult from delete is not
            // returned to the caller.
            block(this@LocalFile)
            delete()
        }
    }
    suspend fun delete(): FileResult<Unit> = withContext(_context) {
        withContext(Dispatchers.Default) {
            try {
                // A path that can't be removed, e.g. a non-empty directory, throws and is returned as a
                // Failure. A missing path gives Success.
                Files.deleteIfExists(File(absoluteFilename).toPath())
                FileResult.Success(Unit)
            }
            catch (t: Throwable) {
                FileResult.Failure(t)
            }
        }
    }

    suspend fun exists(): FileResult<Boolean> = withContext(_context) {
        withContext(Dispatchers.Default) {
            try {
                FileResult.Success(File(absoluteFilename).exists())
            }
            catch (t: Throwable) {
                FileResult.Failure(t)
            }
        }
    }

    suspend fun readBytes(): FileResult<ByteArray> = withContext(_context) {
        try{
            FileResult.Success(File(absoluteFilename).readBytes())
        }catch (t: Throwable){
            FileResult.Failure(t)
        }
    }
    suspend fun renameTo(newName: String): FileResult<Boolean> = withContext(_context) {
        try {
            // newName is treated as a whole path, not as a name within this file's directory, and
            // this LocalFile keeps the old path afterwards.
            FileResult.Success(File(absoluteFilename).renameTo(File(newName)))
        }
        catch (t: Throwable) {
            FileResult.Failure(t)
        }
    }
    suspend fun writeBytes(array: ByteArray, append: Boolean = false): FileResult<Unit> = withContext(_context) {
        withContext(Dispatchers.Default) {
           try{
               // appendBytes adds to the end of the file and creates it when missing; writeBytes
               // replaces the whole content.
               if (append) {
                   File(absoluteFilename).appendBytes(array)
                   FileResult.Success(Unit)
               } else {
                   File(absoluteFilename).writeBytes(array)
                   FileResult.Success(Unit)
               }
           }catch (t: Throwable){
               FileResult.Failure(t)
           }
        }
    }
    suspend fun readText(): FileResult<String> = withContext(_context) {
        val bytes =   readBytes()
        // A read Failure is rewrapped with the same error. decodeToString reads the bytes as UTF-8
        // and replaces malformed bytes rather than throwing.
        when (bytes) {
            is FileResult.Failure -> FileResult.Failure(bytes.error)
            is FileResult.Success ->  try{
                FileResult.Success(bytes.value.decodeToString())
            }catch (t: Throwable){
              FileResult.Failure(t)
            }
        }
    }
    suspend fun replace(search: String, replace: String): FileResult<Unit> = withContext(_context) {
      try{
          // getOrThrow turns a read or write Failure into an exception, which the catch below
          // returns as a Failure.
          val text = readText().getOrThrow()
          // Every occurrence is replaced, so "aXbX" with X to Y becomes "aYbY". The file is then
          // rewritten whole rather than appended to.
          writeText(text.replace(search, replace)).getOrThrow()
          FileResult.Success(Unit)
      }catch (t: Throwable){
          FileResult.Failure(t)
      }
    }
    suspend fun writeText(text: String, append: Boolean = false): FileResult<Unit> = withContext(_context) {
        try {
            // encodeToByteArray writes UTF-8, which matches the decoding in readText.
            writeBytes(text.encodeToByteArray(), append).getOrThrow()
            FileResult.Success(Unit)
        } catch (t: Throwable) {
            FileResult.Failure(t)
        }
    }

}
