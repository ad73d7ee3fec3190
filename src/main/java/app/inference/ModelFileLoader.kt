/*
 * Turns an OnDeviceModel into a read-only memory-mapped buffer, decrypting it first when the model
 * says it needs decryption. mapModel calls decryptModel, which reads the encrypted bytes from an
 * APK asset or a plain file, derives a key string with buildDecryptionKey, decrypts through
 * ModelCipher and writes the result into the app's files directory. It then returns a copy of the
 * model that points at that file. Decrypted files act as a cache keyed by name and version, and
 * AppState.appContext must be set before either method runs.
 */
package app.inference

import events.EventFactory
import events.EventType
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets

class ModelFileLoader(private val onDeviceModel: OnDeviceModel) {

    /**
     * Returns a new OnDeviceModel whose path is the decrypted file, with the other fields copied
     * from the input. Success and failure on the decrypt path are logged with elapsed nanoseconds,
     * and IO or decryption errors come out wrapped in RuntimeException.
     */
    fun decryptModel(): OnDeviceModel {

        val startTime = System.nanoTime()

        val name = onDeviceModel.name
        val version = onDeviceModel.version
        val limit = onDeviceModel.limit
        val metadata = onDeviceModel.metadata
        val tags = onDeviceModel.tags
        // The cache file name is name, an underscore, then version. For example, name "m" and
        // version 3 give "m_3", so each version decrypts to its own file.
        val modelId = onDeviceModel.name + "_" + onDeviceModel.version
        val path = onDeviceModel.path
        val key = onDeviceModel.key

        // Reuse the decrypted model file if it was written before
        val modelFile = File(
            AppState.appContext!!.filesDir,
            modelId
        )
        // Only existence is checked, so a cached file is returned without decrypting again and
        // without logging an event.
        if (modelFile.exists()) {
            return OnDeviceModel(
                modelFile.absolutePath,
                name,
                version,
                limit,
                metadata,
                tags,
                onDeviceModel.isEncrypted
            )
        }

        // decrypt
        try {

            val inputStream: InputStream =
                if (path.startsWith("file:///android_asset/")) {
                    val pathName = path.split("file:///android_asset/")[1]
                    val assetFileDescriptor =
                        AppState.appContext!!.assets.openFd(pathName)
                    assetFileDescriptor.createInputStream()
                } else {
                    FileInputStream(File(onDeviceModel.path))
                }

            val encryptedBytes = readStream(inputStream)
            inputStream.close()

            val modelCipher = ModelCipher()
            // The model's key is passed as the digest, and the model name is passed as the modelId
            // parameter.
            val modelDecryptionKey =
                buildDecryptionKey(name, version, key)

            val decryptedBytes =
                modelCipher.decrypt(
                    encryptedBytes,
                    modelDecryptionKey.toCharArray()
                )

            try {
                FileOutputStream(modelFile).use { fos -> fos.write(decryptedBytes) }
            } catch (e: IOException) {
                // Removing the partial file keeps the exists check above from later returning a
                // truncated model.
                modelFile.delete()
                throw e
            }

            AppState.sessionManager.logEvent(
                EventFactory.create(
                    EventType.MODEL_DECRYPTION_COMPLETED,
                    onDeviceModel,
                    System.nanoTime() - startTime
                )
            )

            return OnDeviceModel(
                modelFile.absolutePath,
                name,
                version,
                limit,
                metadata,
                tags,
                onDeviceModel.isEncrypted
            )
        } catch (e: IOException) {

            AppState.sessionManager.logEvent(
                EventFactory.create(
                    EventType.MODEL_DECRYPTION_FAILED,
                    onDeviceModel,
                    System.nanoTime() - startTime
                )
            )

            throw RuntimeException(e)
        } catch (e: ModelDecryptionException) {

            AppState.sessionManager.logEvent(
                EventFactory.create(
                    EventType.MODEL_DECRYPTION_FAILED,
                    onDeviceModel,
                    System.nanoTime() - startTime
                )
            )

            throw RuntimeException(e)
        }
    }

    /**
     * Reads the whole stream into memory and rethrows any IOException as RuntimeException, so
     * callers see read failures as RuntimeException rather than IOException.
     */
    fun readStream(inputStream: InputStream): ByteArray {
        val buffer: ByteArray
        try {
            // The whole stream is read into the buffer until end of stream.
            buffer = inputStream.readBytes()
        } catch (e: FileNotFoundException) {
            throw RuntimeException(e)
        } catch (i: IOException) {
            throw RuntimeException(i)
        }
        return buffer
    }

    /**
     * Concatenates a fixed ASCII prefix, the digest bytes decoded as US-ASCII, the model id and
     * the version number; for example, id "m" and version 3 make the key end in "m3". A null
     * digest throws at the !! operator.
     */
    fun buildDecryptionKey(
        modelId: String,
        version: Int,
        digest: ByteArray?
    ): String =
        StringBuilder().append(
            String(
                byteArrayOf(
                    'K'.code.toByte(),
                    'E'.code.toByte(),
                    'Y'.code.toByte(),
                    '_'.code.toByte(),
                    'P'.code.toByte(),
                    'L'.code.toByte(),
                    'A'.code.toByte(),
                    'C'.code.toByte(),
                    'E'.code.toByte(),
                    'H'.code.toByte(),
                    'O'.code.toByte(),
                    'L'.code.toByte(),
                    'D'.code.toByte(),
                    'E'.code.toByte(),
                    'R'.code.toByte()
                ),
                StandardCharsets.US_ASCII
            )
        )
            .append(String(digest!!, StandardCharsets.US_ASCII))
            .append(modelId)
            .append(version)
            .toString()

    @Throws(IOException::class)
    fun mapModel(): MappedByteBuffer {

        val context = AppState.appContext

        // Models that need decryption are mapped from their decrypted cache file, and all others
        // are mapped from their own path.
        val model = if (onDeviceModel.needsDecryption) {
            decryptModel()
        } else {
            onDeviceModel
        }

        val filePath = model.path

        val modelBuffer: MappedByteBuffer

        if (filePath.startsWith("file:///android_asset/")) {
            val pathName =
                filePath.split("file:///android_asset/")[1]
            val assetFileDescriptor = context!!.assets.openFd(pathName)
            val fis = FileInputStream(assetFileDescriptor.fileDescriptor)
            try {
                val fileChannel = fis.channel
                // An asset descriptor can cover just a region of a larger file, so the map starts
                // at startOffset and spans declaredLength instead of starting at zero.
                val startOffset = assetFileDescriptor.startOffset
                val declaredLength = assetFileDescriptor.declaredLength
                modelBuffer = fileChannel.map(
                    FileChannel.MapMode.READ_ONLY,
                    startOffset,
                    declaredLength
                )
            } finally {
                // Closing the stream and descriptor does not invalidate the mapping, which stays
                // usable after its channel is closed.
                fis.close()
                assetFileDescriptor.close()
            }
        } else {
            val modelFile = File(model.path)
            val fis = FileInputStream(modelFile)
            try {
                val fileChannel = fis.channel
                val start: Long = 0
                // A plain file is mapped whole, from byte 0 to its current length.
                val declaredLength = modelFile.length()
                modelBuffer = fileChannel.map(
                    FileChannel.MapMode.READ_ONLY,
                    start,
                    declaredLength
                )
            } finally {
                fis.close()
            }
        }

        return modelBuffer
    }

    companion object
}
