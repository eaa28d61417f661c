// A stand-in for the app's server, which can't be had: the tests and the start example run the app
// against it. It speaks the app's socket protocol (PROTOCOL.md, as logic_layer reads it) and keeps
// everything in memory: users, sessions, babies, logs, visits, loggers and custom foods.
// It stands in for the owner's billing too: every baby it makes is on trial (unpaid) and the trial ends
// TRIAL_SECONDS after the baby was made. No service and no method here marks a baby paid; only test
// code may, by setting a record's status directly (babies[bid]!!.status = baby_status.REGGED).
// State is guarded by this object's monitor: test code that changes records while the app runs
// does it inside synchronized(server) { ... }.
package stubs

import cn.ralnelor.wnn8.XorCodec
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import java.util.UUID
import kotlin.concurrent.thread

class WnnServer(
    val port: Int = 0,
    var cs_msg: String = "请添加客服微信:wnn_cs_01", // "text:id", FragCustomService copies the id after ':'
    var greeting_msg: String = "欢迎使用喂奶奶!",
    var greeting_msg_time: Long = System.currentTimeMillis() / 1000,
    var urgent_msg: String = "",
) {
    companion object {
        const val SERVER_PUBKEY = 9055923508218398877L // the app's global.server_pubkey
        const val MAGIC = 8899174
        const val SERVER_VERSION = 11 // above 10, so the baby home shows its filter
        const val MAX_BABIES = 3 // babies one user may own
        const val TRIAL_SECONDS = 30L * 24 * 3600
        const val FIRST_ACTION_ID = 10000L // below are the app's built-in breed actions
        const val MAX_FRAME = 1 shl 20
        // service_ret ordinals (2, BAD_SESSION_KEY, is not used: a bad session gets FAIL)
        const val FAIL = 0
        const val OK = 1
        const val EXPIRED = 3
        const val MAX_BABY_EXCEEDED = 4
        private const val REFER_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }

    // mirrors cn.ralnelor.wnn8.baby_status (the wire carries the ordinal)
    enum class baby_status { TRIAL, TRIAL_EXPIRED, REGGED, REGGED_EXPIRED, CLOSED }

    // mirrors logic_layer.service_id (the wire carries the ordinal)
    private enum class sid {
        REG_USER, CHECK_USERNAME, LOGIN, LOGIN_WITH_SESSION_KEY, ADD_BABY, MODIFY_BABY, ADD_LOG, MODIFY_LOG,
        GET_LOGS, GET_BABY, REMOVE_LOG, REG_UUID_USER, CLIENT_INIT, LOGIN_UUID_USER, ADD_VISIT_LOG,
        GET_VISIT_LOGS, REMOVE_VISIT_LOG, ADD_LOGGER, ADD_CUSTOM_FOOD, GET_CUSTOME_BREED_ACTIONS, ADMIN,
        GET_REFER_CODE, GET_REFER_AMOUNT
    }

    // the services whose status the client reads as one byte; all others send an int32
    private val one_byte_status = setOf(sid.REG_USER, sid.CHECK_USERNAME, sid.LOGIN,
        sid.LOGIN_WITH_SESSION_KEY, sid.REG_UUID_USER)

    // a user: anonymous (uuid, from REG_UUID_USER) or with a username (REG_USER)
    class User(val uid: Long, val uuid: UUID?, val username: String?, val password: String?,
               val email: String?, val mobile: String?) {
        var default_bid = 0L // the first baby the user added
        var refer_code = "" // made at the first GET_REFER_CODE
        var refer_amount = 0
    }

    class Baby(val bid: Long, val owner: Long, val name: String, val gender: Int, val create_time: Long,
               var expire_time: Long, var status: baby_status, val logger_mask: Long) {
        val loggers = mutableSetOf(owner) // uids that may log: the owner and who gave the right mask
    }

    class BabyLog(val id: Long, val bid: Long, var time: Long, var content: String, val creator: Long)

    class Visit(val vid: Long, val uid: Long, val bid: Long, var time: Long)

    class CustomFood(val action_id: Long, val bid: Long, val icon_id: Int, val name: String, val time: Long)

    val users = LinkedHashMap<Long, User>() // uid -> user
    val sessions = HashMap<Long, Long>() // session key -> uid, 0 while not bound to a user
    val babies = LinkedHashMap<Long, Baby>() // bid -> baby
    val logs = LinkedHashMap<Long, BabyLog>() // log id -> log
    val visits = LinkedHashMap<Long, Visit>() // vid -> visit
    val custom_foods = LinkedHashMap<Long, CustomFood>() // action id -> custom food

    private val rnd = SecureRandom()
    private var next_uid = 1001L
    private var next_bid = 2001L
    private var next_log_id = 3001L
    private var next_vid = 4001L
    private var next_action_id = FIRST_ACTION_ID

    private val server_codec = XorCodec(SERVER_PUBKEY, SERVER_PUBKEY * 5 / 6)

    // The client builds its session codec from the codec key CLIENT_INIT hands out, but LOGIN, REG_USER
    // and LOGIN_WITH_SESSION_KEY (after the app's next start, with a new CLIENT_INIT) carry nothing
    // that links them to that init. So this stand-in keeps ONE codec key per server instance, handed
    // out by every CLIENT_INIT together with a fresh session key.
    val codec_key: Long = nonzero_random()
    private val session_codec = XorCodec(codec_key, codec_key * 5 / 6)

    private var server_socket: ServerSocket? = null

    /** Binds 127.0.0.1 (port 0 = any free one), serves in daemon threads, returns the port. */
    fun start(): Int {
        val ss = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        server_socket = ss
        thread(isDaemon = true, name = "wnn-server-accept") {
            while (!ss.isClosed) {
                val s = try { ss.accept() } catch (e: IOException) { break }
                thread(isDaemon = true, name = "wnn-server-conn") { serve(s) }
            }
        }
        return ss.localPort
    }

    fun stop() {
        server_socket?.close()
        server_socket = null
    }

    // One request per connection: read the frame fully, answer in ONE write (the client reads each
    // int and long with a single read), then close.
    private fun serve(s: Socket) {
        s.use {
            try {
                s.soTimeout = 15000
                val ins = DataInputStream(s.getInputStream())
                val head = ByteArray(4 + 8 + 8 + 1 + 1 + 4)
                ins.readFully(head)
                val hb = le(head)
                if (hb.int != MAGIC) return
                val session_key = server_codec.decode(hb.long)
                val header_uid = hb.long
                hb.get() // 1
                hb.get() // control byte: ONE_MSG
                val len = hb.int
                if (len < 2 || len > MAX_FRAME) return
                val body = ByteArray(len)
                ins.readFully(body)
                val bb = le(body)
                val reply = answer(bb.short.toInt(), session_key, header_uid, bb)
                val outs = s.getOutputStream()
                outs.write(reply)
                outs.flush()
            } catch (e: IOException) {
                // the client went away; nothing to answer
            }
        }
    }

    private fun answer(sid_ord: Int, session_key: Long, header_uid: Long, p: ByteBuffer): ByteArray {
        val service = sid.values().getOrNull(sid_ord)
        val body = Out()
        val status = try {
            synchronized(this) { dispatch(service, session_key, header_uid, p, body) }
        } catch (e: RuntimeException) { // short or malformed params
            FAIL
        }
        val out = Out()
        out.byte(0) // padding, anything but 97
        if (service in one_byte_status) out.byte(status) else out.i32(status)
        if (status == OK) out.bytes(body)
        return out.array()
    }

    // Every handler reads all its params before it changes anything.
    private fun dispatch(service: sid?, session_key: Long, header_uid: Long, p: ByteBuffer, o: Out): Int {
        val now = System.currentTimeMillis() / 1000
        // the caller: the user bound to the header's session key
        val me: User? = sessions[session_key]?.let { users[it] }
        when (service) {
            sid.CLIENT_INIT -> {
                p.int // client version
                val key = new_session_key()
                o.i32(SERVER_VERSION)
                o.i64(server_codec.encode(key))
                o.i64(server_codec.encode(codec_key))
            }
            sid.REG_UUID_USER -> {
                if (session_key !in sessions) return FAIL
                val u = new_user(UUID.randomUUID(), null, null, null, null)
                sessions[session_key] = u.uid
                o.i64(session_codec.encode(u.uuid!!.leastSignificantBits))
                o.i64(session_codec.encode(u.uuid.mostSignificantBits))
                o.i64(u.uid)
                server_msgs(o)
            }
            sid.LOGIN_UUID_USER -> {
                val lsb = session_codec.decode(p.long)
                val msb = session_codec.decode(p.long)
                if (session_key !in sessions) return FAIL
                val u = users.values.firstOrNull { it.uuid == UUID(msb, lsb) } ?: return FAIL
                sessions[session_key] = u.uid
                o.i64(u.uid)
                o.i64(session_codec.encode(u.default_bid))
                server_msgs(o)
            }
            sid.REG_USER -> {
                val name = p.str()
                val password = p.str()
                val email = p.str().ifEmpty { null }
                val mobile = p.str().ifEmpty { null }
                if (name.isEmpty() || password.isEmpty() || user_by_name(name) != null) return FAIL
                val u = new_user(null, name, password, email, mobile)
                session_reply(o, new_session_key(u.uid), u)
            }
            sid.CHECK_USERNAME -> o.byte(if (user_by_name(p.str()) != null) 1 else 0)
            sid.LOGIN -> {
                val name = p.str()
                val password = p.str()
                val u = user_by_name(name)?.takeIf { it.password == password } ?: return FAIL
                session_reply(o, new_session_key(u.uid), u)
            }
            sid.LOGIN_WITH_SESSION_KEY -> {
                if (me == null || me.uid != header_uid) return FAIL
                session_reply(o, session_key, me)
            }
            sid.ADD_BABY -> {
                val name = p.str()
                val gender = p.short.toInt()
                if (me == null || name.isEmpty()) return FAIL
                if (babies.values.count { it.owner == me.uid } >= MAX_BABIES) return MAX_BABY_EXCEEDED
                val b = Baby(next_bid++, me.uid, name, gender, now, now + TRIAL_SECONDS, baby_status.TRIAL,
                    nonzero_random())
                babies[b.bid] = b
                if (me.default_bid == 0L) me.default_bid = b.bid
                o.i64(session_codec.encode(b.bid))
            }
            sid.ADD_LOG -> {
                val bid = p.long
                val time = p.long
                val content = p.str()
                if (!may_log(me, babies[bid])) return FAIL
                val l = BabyLog(next_log_id++, bid, time, content, me!!.uid)
                logs[l.id] = l
            }
            sid.MODIFY_LOG -> {
                val id = p.long
                p.long // bid: the log's own baby decides
                val time = p.long
                val content = p.str()
                val l = logs[id] ?: return FAIL
                if (!may_log(me, babies[l.bid])) return FAIL
                l.time = time
                l.content = content
            }
            sid.GET_LOGS -> {
                val b = babies[session_codec.decode(p.long)]
                if (!may_read(me, b)) return FAIL
                if (trial_over(b!!, now)) return EXPIRED
                val list = logs.values.filter { it.bid == b.bid }.sortedWith(compareBy({ it.time }, { it.id }))
                o.i32(list.size)
                for (l in list) {
                    o.i64(l.id); o.i64(l.bid); o.i64(l.time); o.str(l.content); o.i64(l.creator)
                }
            }
            sid.GET_BABY -> {
                val b = babies[p.long]
                if (!may_read(me, b)) return FAIL
                trial_over(b!!, now) // brings the status up to date
                val is_logger = may_log(me, b)
                o.i64(b.bid); o.i64(b.owner); o.str(b.name); o.i32(b.gender)
                o.i64(b.create_time); o.i64(b.expire_time); o.i32(b.status.ordinal)
                o.i64(session_codec.encode(if (is_logger) b.logger_mask else 0L)) // the mask is secret
                o.i32(if (is_logger) 1 else 0)
            }
            sid.REMOVE_LOG -> {
                val l = logs[p.long] ?: return FAIL
                if (!may_log(me, babies[l.bid])) return FAIL
                logs.remove(l.id)
            }
            sid.ADD_VISIT_LOG -> {
                val b = babies[session_codec.decode(p.long)]
                if (me == null || b == null) return FAIL
                val v = visits.values.firstOrNull { it.uid == me.uid && it.bid == b.bid }
                if (v != null) v.time = now
                else Visit(next_vid++, me.uid, b.bid, now).also { visits[it.vid] = it }
            }
            sid.GET_VISIT_LOGS -> {
                if (me == null) return FAIL
                val list = visits.values.filter { it.uid == me.uid }.sortedBy { it.time } // latest last
                o.i32(list.size)
                for (v in list) {
                    o.i64(v.bid); o.i64(v.time); o.i64(v.vid); o.str(babies[v.bid]?.name ?: "")
                }
            }
            sid.REMOVE_VISIT_LOG -> {
                val v = visits[p.long] ?: return FAIL
                if (me == null || v.uid != me.uid) return FAIL
                visits.remove(v.vid)
            }
            sid.ADD_LOGGER -> {
                val b = babies[session_codec.decode(p.long)]
                val mask = session_codec.decode(p.long)
                if (me == null || b == null || mask != b.logger_mask) return FAIL
                b.loggers.add(me.uid)
            }
            sid.ADD_CUSTOM_FOOD -> {
                val bid = p.long
                val icon_id = p.int
                val name = p.str()
                if (!may_log(me, babies[bid]) || name.isEmpty()) return FAIL
                val f = CustomFood(next_action_id++, bid, icon_id, name, now)
                custom_foods[f.action_id] = f
                o.i64(f.action_id)
            }
            sid.GET_CUSTOME_BREED_ACTIONS -> {
                val b = babies[session_codec.decode(p.long)]
                if (!may_read(me, b)) return FAIL
                val list = custom_foods.values.filter { it.bid == b!!.bid }
                o.i32(list.size)
                for (f in list) {
                    o.i64(f.action_id); o.i64(f.bid); o.i64(f.time); o.i64(f.icon_id.toLong()); o.str(f.name)
                }
            }
            sid.GET_REFER_CODE -> {
                val b = babies[p.long]
                if (me == null || b == null) return FAIL
                if (me.uid != b.owner && me.uid !in b.loggers) return FAIL
                if (b.status != baby_status.REGGED) return FAIL // only a paid baby has a refer code
                if (me.refer_code.isEmpty()) me.refer_code = new_refer_code()
                o.str(me.refer_code)
            }
            sid.GET_REFER_AMOUNT -> {
                if (me == null) return FAIL
                o.i32(me.refer_amount)
            }
            else -> return FAIL // MODIFY_BABY and ADMIN are not called by the client
        }
        return OK
    }

    // A trial baby whose time is up turns TRIAL_EXPIRED and stays so until test code changes it.
    private fun trial_over(b: Baby, now: Long): Boolean {
        if (b.status == baby_status.TRIAL && now >= b.expire_time) b.status = baby_status.TRIAL_EXPIRED
        return b.status == baby_status.TRIAL_EXPIRED
    }

    private fun may_log(u: User?, b: Baby?) = u != null && b != null && u.uid in b.loggers

    private fun may_read(u: User?, b: Baby?) =
        may_log(u, b) || (u != null && b != null && visits.values.any { it.uid == u.uid && it.bid == b.bid })

    private fun user_by_name(name: String) = users.values.firstOrNull { it.username == name }

    private fun new_user(uuid: UUID?, name: String?, password: String?, email: String?, mobile: String?): User {
        val u = User(next_uid++, uuid, name, password, email, mobile)
        users[u.uid] = u
        return u
    }

    // session key, uid, default bid, all plain
    private fun session_reply(o: Out, key: Long, u: User) {
        o.i64(key); o.i64(u.uid); o.i64(u.default_bid)
    }

    private fun server_msgs(o: Out) {
        o.str(cs_msg); o.str(greeting_msg); o.i64(greeting_msg_time); o.str(urgent_msg)
    }

    private fun new_session_key(uid: Long = 0L): Long {
        var key = nonzero_random()
        while (key in sessions) key = nonzero_random()
        sessions[key] = uid
        return key
    }

    private fun new_refer_code(): String {
        while (true) {
            var n = rnd.nextLong() ushr 1
            val code = buildString {
                repeat(8) { append(REFER_CHARS[(n % REFER_CHARS.length).toInt()]); n /= REFER_CHARS.length }
            }
            if (users.values.none { it.refer_code == code }) return code
        }
    }

    private fun nonzero_random(): Long {
        var v = rnd.nextLong()
        while (v == 0L) v = rnd.nextLong()
        return v
    }

    private fun le(a: ByteArray): ByteBuffer = ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN)

    private fun ByteBuffer.str(): String {
        val n = int
        require(n in 0..remaining())
        val a = ByteArray(n)
        get(a)
        return String(a, Charsets.UTF_8)
    }

    // little-endian reply builder
    private class Out {
        private val bos = ByteArrayOutputStream()
        fun byte(v: Int) = bos.write(v)
        fun i32(v: Int) { for (i in 0 until 4) bos.write(v ushr (8 * i)) }
        fun i64(v: Long) { for (i in 0 until 8) bos.write((v ushr (8 * i)).toInt()) }
        fun str(s: String) { val a = s.toByteArray(Charsets.UTF_8); i32(a.size); bos.write(a, 0, a.size) }
        fun bytes(o: Out) = o.bos.writeTo(bos)
        fun array(): ByteArray = bos.toByteArray()
    }
}
