/*
 * Formats live-stream log lines with the current account's details and sends each one as a UDP
 * datagram to a configured log host. logLiveStream builds a LogMessage, and enqueue pushes its
 * string form into a subject. A pipeline set up in init wraps each string in an Either and sends
 * it on a fixed port from an IO thread. A second subject has its own pipeline bound to a different
 * port. Lookup and send failures are dropped without reaching the caller.
 */
package app.logging

import account.AccountRepository
import core.either.Either
import rx.subjects.Subject as EventSubject
import rx.subjects.PublishSubject as SimpleEventSubject
import app.logging2.LiveStreamLogger
import rx.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class PapertrailLogger(private val accountRepository: AccountRepository, private val host: String) : LiveStreamLogger {

    /**
     * Fed by enqueue. Each string pushed here is sent on the primary port.
     */
    private val messageSubject: EventSubject<String, String> = SimpleEventSubject.create<String>()
    /**
     * Same shape as messageSubject, but its pipeline sends on the secondary port.
     */
    private val secondaryMessageSubject: EventSubject<String, String> = SimpleEventSubject.create<String>()

    companion object {
        @JvmStatic
        private fun wrapMessage(message: String): Either<BasicError, String> {
            return Either.Right(message)
        }

        @JvmStatic
        private fun wrapError(error: Throwable): Either<BasicError, String> {
            return Either.Left(BasicError())
        }

        @JvmStatic
        private fun sendOnPrimaryPort(logger: PapertrailLogger, either: Either<BasicError, String>) {
            // A Left carries no message and goes to a handler that does nothing. A Right is sent,
            // and any throwable from the send, such as a failed host lookup, is swallowed so it
            // cannot escape into the Rx pipeline.
            either.fold(IgnoreErrorFirst) { message ->
                try {
                    sendWithPort(logger, message, 44912)
                } catch (e: Throwable) {
                }
            }
        }

        @JvmStatic
        private fun wrapLegacyMessage(message: String): Either<BasicError, String> {
            return Either.Right(message)
        }

        @JvmStatic
        private fun wrapLegacyError(error: Throwable): Either<BasicError, String> {
            return Either.Left(BasicError())
        }

        @JvmStatic
        private fun sendOnSecondaryPort(logger: PapertrailLogger, either: Either<BasicError, String>) {
            either.fold(IgnoreErrorSecond) { message ->
                try {
                    sendWithPort(logger, message, 23574)
                } catch (e: Throwable) {
                }
            }
        }

        @JvmStatic
        private fun sendWithPort(logger: PapertrailLogger, message: String, port: Int) {
            logger.sendToPapertrail(message, port)
        }

        private object IgnoreErrorFirst : (BasicError) -> Unit {
            override fun invoke(error: BasicError) {}
        }

        private object IgnoreErrorSecond : (BasicError) -> Unit {
            override fun invoke(error: BasicError) {}
        }

    }

    /**
     * A PublishSubject does not replay earlier items, so both pipelines subscribe here at
     * construction. observeOn moves each send onto an IO thread, off the thread that called
     * enqueue.
     */
    init {
        messageSubject
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { PapertrailLogger.wrapMessage(it) }
            .onErrorReturn { PapertrailLogger.wrapError(it) }
            .subscribe { PapertrailLogger.sendOnPrimaryPort(this, it) }
        secondaryMessageSubject
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { PapertrailLogger.wrapLegacyMessage(it) }
            .onErrorReturn { PapertrailLogger.wrapLegacyError(it) }
            .subscribe { PapertrailLogger.sendOnSecondaryPort(this, it) }
    }

    fun enqueue(logMessage: LogMessage) {
        logMessage.toString()
        messageSubject.onNext(logMessage.toString())
    }

    override fun logLiveStream(livestreamId: String?, message: String, isArtist: Boolean) {
        // With no current account, userId and username are null, and LogMessage prints them as the
        // text null.
        val userId: String? = accountRepository.getCurrentAccount()?.id
        val username: String? = accountRepository.getCurrentAccount()?.displayName
        // The artist flag is true when the caller passes true or when the current account has an
        // elevated role. With no account it is false. For example, isArtist false with an elevated
        // account gives true.
        val artVar = if (isArtist) {
            true
        } else {
            accountRepository.getCurrentAccount()?.hasElevatedRole() ?: false
        }
        val logMsg: LogMessage = LogMessage(userId, username, livestreamId, message, artVar)
        enqueue(logMsg)
    }

    // Papertrail receives the syslog lines over UDP
    fun sendToPapertrail(message: String, port: Int) {
        // Resolved on every send, so each message pays a lookup; a lookup failure throws and is
        // caught by the sender.
        // The log host is the setting papertrail_host.
        val address = InetAddress.getByName(host)
        // Kotlin's toByteArray encodes as UTF-8, and the whole line goes into one datagram.
        val bytes = message.toByteArray()
        val datagramPacket = DatagramPacket(bytes, bytes.size, address, port)
        // A fresh socket is used for each message and is closed in finally whether or not the send
        // succeeds. An IOException from send is discarded.
        val datagramSocket = DatagramSocket()
        try {
            datagramSocket.send(datagramPacket)
        } catch (e: IOException) {
        } finally {
            datagramSocket.close()
        }
    }

}
