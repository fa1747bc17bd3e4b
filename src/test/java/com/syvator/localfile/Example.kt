/*
 * Runs each LocalFile operation once on a directory named by the first argument and prints every
 * FileResult. The steps depend on their order: the text file is created, appended to, edited,
 * renamed and finally removed along with its directory.
 */
package com.syvator.localfile

import kotlinx.coroutines.runBlocking

// Uses LocalFile in the directory given on the command line and prints what each call returns.
fun main(args: Array<String>) = runBlocking {
    val dir = LocalFile(args[0])
    val file = LocalFile("${dir.absolute}/notes.txt")
    println("path: ${file.absolute}, name: ${file.name}, toString: $file")
    println("mkdir: ${dir.mkdir()}, exists: ${dir.exists()}, isDirectory: ${dir.isDirectory()}")
    println("writeText: ${file.writeText("hello world\n")}, append: ${file.writeText("bye\n", true)}")
    println("writeBytes append: ${file.writeBytes("!".encodeToByteArray(), true)}")
    println("replace: ${file.replace("world", "there")}, readText: ${file.readText()}")
    // A Failure fails the safe cast, so null is printed instead of a byte count.
    println("readBytes: ${(file.readBytes() as? FileResult.Success)?.value?.size} bytes")
    println("listFiles: ${dir.listFiles()}")
    val moved = LocalFile("${dir.absolute}/moved.txt")
    println("renameTo: ${file.renameTo(moved.absolute)}, moved exists: ${moved.exists()}")
    println("readText of missing: ${file.readText()}")
    // use removes scratch.txt once its block returns, so the next listing should not show it.
    LocalFile("${dir.absolute}/scratch.txt").use { println("use: ${it.writeText("temp")}") }
    println("after use, listFiles: ${dir.listFiles()}")
    println("delete: ${moved.delete()}, exists: ${moved.exists()}")
    println("deleteRecursively: ${dir.deleteRecursively()}, exists: ${dir.exists()}")
}
