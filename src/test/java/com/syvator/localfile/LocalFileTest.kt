/*
 * Checks LocalFile against real files in a JUnit temporary directory, with each suspending test
 * wrapped in runBlocking. Tests create fresh LocalFile objects for the same path through at, so
 * state lives only on disk and data written by one object is read back by another. The tests check
 * both the Success values and which misuse gives a Failure instead of a throw.
 */
package com.syvator.localfile

import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class LocalFileTest {
    /**
     * JUnit injects a fresh empty directory before each test and removes it afterwards.
     */
    @TempDir
    lateinit var tmp: File

    /**
     * Names that contain slashes give nested paths, as in d/e/g.
     */
    private fun at(name: String) = LocalFile("${tmp.absolutePath}/$name")

    @Test
    fun namesPath() {
        val f = LocalFile("/tmp/a.txt")
        assertEquals("/tmp/a.txt", f.absolute)
        assertEquals("/tmp/a.txt", f.toString())
        assertEquals("a.txt", f.name)
    }

    @Test
    fun mkdirMakesDirectoryOnce(): Unit = runBlocking {
        val d = at("d")
        assertEquals(FileResult.Success(true), d.mkdir())
        // A second mkdir on an existing directory returns Success(false), not a Failure.
        assertEquals(FileResult.Success(false), d.mkdir())
    }

    @Test
    fun asksAboutPath(): Unit = runBlocking {
        at("f").writeText("x")
        assertEquals(FileResult.Success(true), at("f").exists())
        assertEquals(FileResult.Success(false), at("f").isDirectory())
        assertEquals(FileResult.Success(true), LocalFile(tmp.absolutePath).isDirectory())
    }

    @Test
    fun listsChildrenWithContext(): Unit = runBlocking {
        at("a").writeText("1")
        val ctx = Dispatchers.Default
        val list = LocalFile(tmp.absolutePath, ctx).listFiles().getOrThrow()
        assertEquals(listOf(at("a").absolute), list.map { it.absolute })
        // Children keep the context given to the parent, and listing a regular file gives a
        // Failure.
        assertEquals(ctx, list[0].context)
        assertIs<FileResult.Failure>(at("a").listFiles())
    }

    @Test
    fun writesAndReads(): Unit = runBlocking {
        val f = at("w")
        f.writeBytes(byteArrayOf(1, 2))
        // Appending 3 to [1, 2] gives [1, 2, 3], while writeText without append replaces the whole
        // content, including non-ASCII text.
        f.writeBytes(byteArrayOf(3), append = true)
        assertContentEquals(byteArrayOf(1, 2, 3), f.readBytes().getOrThrow())
        f.writeText("héllo")
        f.writeText("!", append = true)
        assertEquals(FileResult.Success("héllo!"), f.readText())
        // A missing parent directory makes the write fail instead of being created.
        assertIs<FileResult.Failure>(at("none/w").writeText("x"))
        assertIs<FileResult.Failure>(at("none").readText())
    }

    @Test
    fun replacesText(): Unit = runBlocking {
        val f = at("r")
        f.writeText("a-b-a")
        assertEquals(FileResult.Success(Unit), f.replace("a", "c"))
        assertEquals(FileResult.Success("c-b-c"), f.readText())
        assertIs<FileResult.Failure>(at("none").replace("a", "c"))
        // /proc/version is readable but not writable on Linux, and replace reports this as a
        // Failure.
        assertIs<FileResult.Failure>(LocalFile("/proc/version").replace("Linux", "x"))
    }

    @Test
    fun renames(): Unit = runBlocking {
        at("old").writeText("x")
        assertEquals(FileResult.Success(true), at("old").renameTo(at("new").absolute))
        assertEquals(FileResult.Success("x"), at("new").readText())
        assertEquals(FileResult.Success(false), at("old").exists())
        // Renaming a missing source gives Success(false), not a Failure.
        assertEquals(FileResult.Success(false), at("missing").renameTo(at("other").absolute))
    }

    @Test
    fun deletes(): Unit = runBlocking {
        at("f").writeText("x")
        at("f").delete()
        assertEquals(FileResult.Success(false), at("f").exists())
        at("d").mkdir()
        at("d/e").mkdir()
        at("d/e/g").writeText("x")
        // The directory is removed together with its nested e/g content.
        assertEquals(FileResult.Success(true), at("d").deleteRecursively())
        assertEquals(FileResult.Success(false), at("d").exists())
    }

    @Test
    fun useDeletesOnlyWhenBlockReturns(): Unit = runBlocking {
        at("u").use { it.writeText("x") }
        assertEquals(FileResult.Success(false), at("u").exists())
        // runCatching swallows the error, so the test can then check that a block which throws
        // leaves k on disk.
        runCatching { at("k").use { it.writeText("x"); error("fail") } }
        assertEquals(FileResult.Success(true), at("k").exists())
    }

    @Test
    fun runsOnGivenContextElseIo(): Unit = runBlocking {
        // The thread factory names the single worker, so the block's thread name shows where use
        // ran.
        val pool = Executors.newSingleThreadExecutor { Thread(it, "given") }
        pool.asCoroutineDispatcher().use { ctx ->
            var thread = ""
            LocalFile(at("c").absolute, ctx).use { thread = Thread.currentThread().name }
            assertTrue(thread.startsWith("given"))
        }
        // Without a context argument, the LocalFile falls back to Dispatchers.IO.
        assertEquals(Dispatchers.IO, at("c")._context)
    }
}
