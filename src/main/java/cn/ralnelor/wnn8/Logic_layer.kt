/*
 * Client side of a binary request/response protocol over TCP. Each service call builds a
 * little-endian parameter buffer and wraps it with make_msg_one in a header holding the magic
 * number, the encoded session key, a uid and the service code. It then opens a fresh socket
 * through create_wnn_sock or an inline retry loop, writes the message and parses the reply: a
 * leading byte consumed by handle_padding_start, a return code checked against service_ret
 * ordinals, then service-specific fields. Session state sits in sdata and is mirrored into
 * G.session_key and G.uid by update_session_data. Failures are swallowed: each call returns a
 * default result, and most send ConnectionError to G.main_act.fire_client_init(false).
 */
package cn.ralnelor.wnn8

import android.util.Log

import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.UUID

/**
 * L is a second name for the logic_layer object, so both reach the same sdata.
 */
var L: logic_layer = logic_layer

/**
 * A single process-wide instance; sdata is shared by every thread that calls in, and nothing here
 * synchronises access to it.
 */
object logic_layer {
    /**
     * make_msg_one writes only ONE_MSG, whose ordinal 1 goes on the wire, so reordering these
     * constants changes the byte the server receives.
     */
    enum class control_byte {
        ONE_MSG_CLOSE,
        ONE_MSG,
        FOLLOWUP_MSG,
        JUST_CLOSE
    }

    /**
     * Each ordinal is the two-byte service code in the header, for example SID_GET_LOGS is 8 and
     * SID_GET_REFER_AMOUNT is 22; inserting or moving a constant shifts every later code.
     */
    enum class service_id {
        SID_REG_USER,
        SID_CHECK_USERNAME,
        SID_LOGIN,
        SID_LOGIN_WITH_SESSION_KEY,
        SID_ADD_BABY,
        SID_MODIFY_BABY,
        SID_ADD_LOG,
        SID_MODIFY_LOG,
        SID_GET_LOGS,
        SID_GET_BABY,
        SID_REMOVE_LOG,
        SID_REG_UUID_USER,
        SID_CLIENT_INIT,
        SID_LOGIN_UUID_USER,
        SID_ADD_VISIT_LOG,
        SID_GET_VISIT_LOGS,
        SID_REMOVE_VISIT_LOG,
        SID_ADD_LOGGER,
        SID_ADD_CUSTOM_FOOD,
        SID_GET_CUSTOME_BREED_ACTIONS,
        SID_ADMIN,
        SID_GET_REFER_CODE,
        SID_GET_REFER_AMOUNT
    }

    /**
     * Replies are compared with these ordinals: FAIL 0, OK 1, BAD_SESSION_KEY 2, EXPIRED 3,
     * MAX_BABY_EXCEEDED 4. get_logs reports EXPIRED separately and add_baby hands back the raw
     * code; the other calls test only for OK.
     */
    enum class service_ret {
        FAIL,
        OK,
        BAD_SESSION_KEY,
        EXPIRED,
        MAX_BABY_EXCEEDED
    }

    /**
     * Written as the first four bytes, little-endian, of every request built by make_msg_one.
     */
    val magic_number = 8899174

    fun thread_call() {

    }

    /**
     * Session used by login_with_session_key, which sends sdata.session_key and sdata.uid rather
     * than the values in G; it starts as SessionData(0, 0, 0).
     */
    var sdata : SessionData = SessionData(0, 0, 0)

    /**
     * Keeps sdata and G.session_key, G.uid in step; calls that build headers from G see the new
     * values only after this runs.
     */
    fun update_session_data (sdata_ : SessionData) {
        logic_layer.sdata = sdata_
        G.session_key = sdata_.session_key
        G.uid = sdata_.uid
    }

    /**
     * Saves new_sdata through global.cf.save_all only when something differs: a different session
     * key always saves, and a matching key saves when default_bid or uid differ. Example: same key
     * and uid but default_bid 5 against 7 saves; all three equal returns without writing. sdata
     * itself is not changed here.
     */
    fun try_update_cf (new_sdata : SessionData) {
        if (new_sdata.session_key == sdata.session_key)
        {
            if (new_sdata.default_bid == sdata.default_bid && new_sdata.uid == sdata.uid)
            {
                return
            }
        }
        global.cf.save_all(new_sdata)
    }

    fun make_msg(sp_arr : Array<ServiceIParamData>) : ByteBuffer {
        val whole_msg_len: Int = 4
        var msg_buffer: ByteBuffer = ByteBuffer.allocate(whole_msg_len)

        return msg_buffer
    }

    /**
     * Frames one request. The length field counts param_data.position() bytes, but
     * param_data.array() copies the whole backing array, so the two agree only when param_data is
     * filled exactly to its capacity. The session key passes through G.server_pub_xor_codec; uid
     * is written as given.
     */
    fun make_msg_one (session_key : Long, uid : Long, svc_id: Short, param_data: ByteBuffer) : ByteBuffer {
        val dl = param_data.position()
        // Totals 28 + dl, matching the puts below: 4 magic, 8 key, 8 uid, 1 flag, 1 control, 4
        // length, 2 service code. Example: an 8-byte parameter gives a 36-byte message.
        val whole_msg_len: Int = 8 + 8 + 8 + 1 + 1 + 2 + dl
        var msg_buffer: ByteBuffer = ByteBuffer.allocate(whole_msg_len)


        // Every multi-byte field in this protocol is little-endian while ByteBuffer defaults to
        // big-endian, so the order must be set before the first put.
        msg_buffer.order(ByteOrder.LITTLE_ENDIAN)
        msg_buffer.putInt(magic_number)
        // Every request encodes its key here, including the 0 sent by client_init, check_username
        // and login.
        msg_buffer.putLong(G.server_pub_xor_codec.encode(session_key))
        msg_buffer.putLong(uid)
        // Constant flag byte 1, the field called is_single in the comment below.
        msg_buffer.put((1).toByte())
        msg_buffer.put(control_byte.ONE_MSG.ordinal.toByte())
        // Counts the service code plus parameters but not the header: dl 8 gives 10, an empty
        // parameter buffer gives 2.
        msg_buffer.putInt(dl+2)
        msg_buffer.putShort(svc_id)
        // Copies the entire backing array whatever its position; a zero-capacity buffer appends
        // nothing.
        msg_buffer.put(param_data.array())
        //接下来要发的数据：svc_id + param_data -> len -> control byte -> is_single -> uid -> session key -> magic_number

        return msg_buffer
    }

    /**
     * Result of get_refer_code: rzt turns true only after an OK reply, and refer_code then holds
     * the string read from it.
     */
    class RztGetReferCode (rzt_: Boolean, refer_code_ : String) {
        var rzt : Boolean = rzt_
        var refer_code : String = refer_code_
    }

    /**
     * Result of get_refer_amount: rzt turns true only after an OK reply, when refer_amount holds
     * the int read from it.
     */
    class RztGetReferAmount (rzt_: Boolean, refer_amount_ : Int) {
        var rzt : Boolean = rzt_
        var refer_amount : Int = refer_amount_
    }

    /**
     * Asks the server for a UUID-identified user. The header carries G.session_key and uid 0 with
     * no parameters. On a one-byte OK code it reads 24 bytes, the UUID's two halves decoded with
     * G.session_xor_codec and then the raw uid, followed by cs_msg, greeting_msg,
     * greeting_msg_time and urgent_msg. Any other code or an exception leaves rzt false and the
     * UUID at UUID(0, 0).
     */
    fun reg_uuid_user() : RztRegUuidUser
    {
        var rzt = RztRegUuidUser(false, UUID(0, 0), 0, "", "", 0, "")

        try {
            Log.d("!!!!!!!!!!", "LogicLayer reg_uuid_user called")

            // no param
            val param_data = ByteBuffer.allocate(0)
            param_data.order(ByteOrder.LITTLE_ENDIAN)

            // No parameter bytes follow, so the length field is 2.
            val msg_buffer = make_msg_one(G.session_key, 0, service_id.SID_REG_UUID_USER.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            // If every connect attempt failed the socket is unconnected and this call throws,
            // which the generic catch below logs.
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            // This service's return code is a single byte, unlike the calls that read it with
            // AuxFun.get_int_socket_data; a read that does not return 1 means the stream ended.
            val ret_code = ByteArray(1)
            if (ins.read(ret_code) != 1) {
                throw ConnectionError("server connection error")
            }
            if (ret_code[0] == service_ret.OK.ordinal.toByte()) {
                // A fixed 24-byte block of three longs is read in one go before any field is
                // decoded.
                val ret_bb = ByteBuffer.wrap(AuxFun.read_all(ins, 24))
                ret_bb.order(ByteOrder.LITTLE_ENDIAN)

                // the least significant half comes first
                val lsb = G.session_xor_codec.decode(ret_bb.long)
                val msb = G.session_xor_codec.decode(ret_bb.long)
                // UUID's constructor takes the high half first, so msb is passed ahead of lsb.
                rzt.uuid = UUID(msb, lsb)
                // The uid is kept as received, not decoded.
                rzt.uid = ret_bb.long
                Log.d("reg_uuid_user, uid=", G.session_xor_codec.decode(G.uid).toString())

                // These four trailing fields follow the same order in login_uuid_user and must be
                // read in this order.
                rzt.cs_msg = get_string_from_ins(ins)
                rzt.greeting_msg = get_string_from_ins(ins)
                rzt.greeting_msg_time = AuxFun.get_long_socket_data(ins)
                rzt.urgent_msg = get_string_from_ins(ins)
                rzt.rzt = true
            }

            // Streams and socket are closed only when the try block completes; an exception skips
            // these lines.
            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "reg user failed")
        }
        return rzt
    }

    /**
     * Makes up to global.max_retry_conn attempts, each on a new Socket with global.conn_to as the
     * connect timeout, and blocks the calling thread between attempts. Example with max_retry_conn
     * 3: fail, sleep get_retry_delay(0) seconds, fail, sleep get_retry_delay(1), connect and
     * break. If every attempt fails, or max_retry_conn is 0 or less, the socket returned is
     * unconnected.
     */
    fun create_wnn_sock() : Socket {
        var wnn_sock: Socket = Socket()
        val address: SocketAddress = InetSocketAddress(global.server_ip, global.server_port)

        for (i_retry in 0..(global.max_retry_conn - 1)) {
            try {
                wnn_sock = Socket()
                wnn_sock.connect(address, global.conn_to)
                break
            } catch (e: Exception) {
                Log.d("connection exception", e.toString())
            }
            // Reached only after a failed connect, since success breaks first; it also runs after
            // the final failure, so a fully failed sequence waits through every delay.
            Thread.sleep(global.get_retry_delay(i_retry) * 1000L)
        }

        return wnn_sock
    }

    /**
     * Logs in with a UUID: both halves are encoded with G.session_xor_codec and sent, low half
     * first, under G.session_key and uid 0. On OK it reads the uid raw, the default bid decoded
     * with G.session_xor_codec, then cs_msg, greeting_msg, greeting_msg_time and urgent_msg. A
     * ConnectionError calls G.main_act.fire_client_init(false); other exceptions are only logged,
     * and rzt stays false in both cases.
     */
    fun login_uuid_user(uuid: UUID) : RztLoginUuidUser
    {
        var rzt = RztLoginUuidUser(false, 0, 0, "", "", 0, "")

        try {
            Log.d("!!!!!!!!!!", "LogicLayer login_uuid_user called")

            // 16 bytes, low half then high half, the order reg_uuid_user receives them in.
            val param_data = ByteBuffer.allocate(16)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(G.session_xor_codec.encode(uuid.leastSignificantBits))
            param_data.putLong(G.session_xor_codec.encode(uuid.mostSignificantBits))

            val msg_buffer = make_msg_one(G.session_key, 0, service_id.SID_LOGIN_UUID_USER.ordinal.toShort(), param_data)

            // send request
            val wnn_sock = create_wnn_sock()
            Log.d("!!!!!!!!!!", "login_uuid_user p1")
            val outs: OutputStream = wnn_sock.getOutputStream()
            outs.write(msg_buffer.array())
            outs.flush()
            val ins: InputStream = wnn_sock.getInputStream()
            Log.d("!!!!!!!!!!", "login_uuid_user p2")

            // get results
            handle_padding_start(ins)
            // Here the return code is read through AuxFun.get_int_socket_data and compared with
            // OK's ordinal, 1.
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!!", "login_uuid_user p3")
            if (ret == service_ret.OK.ordinal) {
                rzt.uid = AuxFun.get_long_socket_data(ins)
                val default_bid = AuxFun.get_long_socket_data(ins)
                Log.d("in login, got uid=", rzt.uid.toString())
                Log.d("in login, got dbid=", default_bid.toString())
                // Only default_bid is decoded; rzt.uid is kept exactly as it arrived.
                rzt.default_bid = G.session_xor_codec.decode(default_bid)

                rzt.cs_msg = get_string_from_ins(ins)
                rzt.greeting_msg = get_string_from_ins(ins)
                rzt.greeting_msg_time = AuxFun.get_long_socket_data(ins)
                rzt.urgent_msg = get_string_from_ins(ins)
                rzt.rzt = true
            } else {
                Log.d("!login uuid error!", "socket data error")
            }
            Log.d("!!!!!!!!!!", "login_uuid_user p5")

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "LoginUuidUser failed")
        }
        return rzt
    }

    /**
     * Consumes the reply's leading byte before the return code: when it is 97 a second byte is
     * consumed too, when 98 it is only logged, and any other value is simply dropped. Every reply
     * parser here calls this first, so that byte is never read as data.
     */
    fun handle_padding_start (ins : InputStream) {
        val tmp = ByteArray(1)
        // The count is ignored; at end of stream tmp keeps its initial 0 and matches neither
        // branch.
        ins.read(tmp)
        if (tmp[0] == 97.toByte()) {
            ins.read(tmp)
        } else if (tmp[0] == 98.toByte()) {
            Log.d("bugg 98 found", "98989898989898989898898")
        }
    }

    /**
     * Reads a length-prefixed string: four little-endian length bytes, then that many bytes
     * decoded as UTF-8. Example: 03 00 00 00 61 62 63 gives "abc".
     */
    fun get_string_from_ins (ins : InputStream) : String {
        val tmp = AuxFun.read_all(ins, 4)
        var tmp_bb = ByteBuffer.wrap(tmp)
        tmp_bb.order(ByteOrder.LITTLE_ENDIAN)
        val str_len = tmp_bb.int
        var ret_str = ""
        // A length of zero or below returns "" and reads nothing more from the stream.
        if (str_len > 0) {
            ret_str =  String(AuxFun.read_all(ins, str_len), StandardCharsets.UTF_8)
        }
        return ret_str
    }

    /**
     * Opens the exchange with the server: sends G.version as a 4-byte parameter with key 0 and uid
     * 0 in the header. On OK it reads 20 bytes: the server's version, then a session key and a
     * codec key, both decoded with G.server_pub_xor_codec. A generic failure shows a non-blocking
     * info dialog; a ConnectionError calls fire_client_init(false) instead.
     */
    fun client_init(session_key: Long): RztClientInit
    {
        val dl: Int = 4
        var msg_buffer : ByteBuffer = ByteBuffer.allocate(dl)
        var rzt = RztClientInit(false, 0, 0, 0)

        try {
            Log.d("!!!!!!!!!!", "LogicLayer client init called")
            msg_buffer.order(ByteOrder.LITTLE_ENDIAN)
            msg_buffer.putInt(G.version)

            // The 4-byte buffer is full after putInt, so the length field is 6 and the message 32
            // bytes; msg_buffer is then rebound to the framed message.
            msg_buffer = make_msg_one(0, 0, service_id.SID_CLIENT_INIT.ordinal.toShort(), msg_buffer)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            val wnn_sock: Socket = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()
            Log.d("!!!!!!!!!", "client init request sent")

            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!", "client init got server response")
            if (ret == service_ret.OK.ordinal) {
                rzt.rzt = true
                // 20 = 4 for the version plus 8 and 8 for the two keys.
                val ret_bb = ByteBuffer.wrap(AuxFun.read_all(ins, 20))
                ret_bb.order(ByteOrder.LITTLE_ENDIAN)
                rzt.version = ret_bb.int
                // Decoded with the same codec make_msg_one uses to encode outgoing session keys.
                rzt.session_key = G.server_pub_xor_codec.decode(ret_bb.long)
                rzt.codec_key = G.server_pub_xor_codec.decode(ret_bb.long)
            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "client init failed")
            // Only the generic catch sets this message and shows the dialog; the ConnectionError
            // branch does neither.
            G.info_dlg_message = "网络连接失败，请重启程序"
            G.main_act.show_info_dlg_roui(MainActivity.InfoDlgStyle.nonblock)
        }
        return rzt
    }

    /**
     * Registers a username and password account, with email and mobile optional. Parameters are
     * four length-prefixed byte strings in the order username, password, email, mobile. On a
     * one-byte OK code it reads 24 bytes into rzt.sdata: session key, uid and default bid, none of
     * them decoded. It connects through its own copy of the create_wnn_sock retry loop.
     */
    fun reg_user(username: String, password: String, email: String?, mobile: String?): RztSessionKey
    {
        var rzt = RztSessionKey(false, 0, 0, 0)

        try {
            Log.d("!!!!!!!!!!", "LogicLayer reg_user called")

            //credential part
            val username_encoded: ByteArray = username.toByteArray()
            val password_encoded: ByteArray = password.toByteArray()

            // Four 4-byte length prefixes plus the string bytes. Example: username "ab", password
            // "cd", no email or mobile gives 4+2+4+2+4+4 = 20.
            var dl: Int = 4 + username_encoded.size + 4 + password_encoded.size + 4 + 4
            if (email != null) {
                dl += email.length
            }
            if (mobile != null) {
                dl += mobile.length
            }

            var param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putInt(username_encoded.size)
            param_data.put(username_encoded)
            param_data.putInt(password_encoded.size)
            param_data.put(password_encoded)

            if (email != null) {
                val email_encoded = email.toByteArray()
                param_data.putInt(email_encoded.size)
                param_data.put(email_encoded)
            }
            else
            {
                // An absent value still takes its 4-byte length, written as zero, so the server
                // always receives four length fields.
                param_data.putInt(0)
            }

            if (mobile != null) {
                val mobile_encoded = mobile.toByteArray()
                param_data.putInt(mobile_encoded.size)
                param_data.put(mobile_encoded)
            }
            else
            {
                param_data.putInt(0)
            }

            // Sent under G.session_key with uid 0.
            val msg_buffer = make_msg_one(G.session_key, 0, service_id.SID_REG_USER.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            var wnn_sock: Socket = Socket()
            val address: SocketAddress = InetSocketAddress(global.server_ip, global.server_port)

            // The create_wnn_sock pattern written inline: a new Socket per attempt and a delay
            // after every failure, including the last.
            for (i_retry in 0..(global.max_retry_conn - 1)) {
                try {
                    wnn_sock = Socket()
                    wnn_sock.connect(address, global.conn_to)
                    break
                } catch (e: Exception) {
                    Log.d("connection exception", e.toString())
                }
                Thread.sleep(global.get_retry_delay(i_retry) * 1000L)
            }
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret_code = ByteArray(1)
            if (ins.read(ret_code) != 1) {
                throw ConnectionError("server connection error")
            }
            // On OK the reply holds three little-endian longs: session key, uid and default bid,
            // in that order.
            if (ret_code[0] == service_ret.OK.ordinal.toByte()) {
                rzt.rzt = true

                val ret_len = 24
                val ret_data = AuxFun.read_all(ins, ret_len)

                val ret_bb = ByteBuffer.wrap(ret_data)
                ret_bb.order(ByteOrder.LITTLE_ENDIAN)

                // Unlike login_uuid_user, none of these three longs passes through a codec.
                rzt.sdata.session_key = ret_bb.long
                rzt.sdata.uid = ret_bb.long
                rzt.sdata.default_bid = ret_bb.long
            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "reg user failed")
        }
        return rzt
    }

    /**
     * Sends a username to the server's check and returns true only when the one-byte code is OK
     * and the next byte is 1. The request carries key 0 and uid 0. An exception returns inner_ret,
     * still false, at once, without closing the streams; the later close block runs only when the
     * first try completed, which is also what makes the lateinit streams initialised by then.
     */
    fun check_username(un: String): Boolean
    {
        var inner_ret = false

        // Declared outside the try so the separate close block below can reach it.
        var wnn_sock: Socket = Socket()
        lateinit var ins: InputStream
        lateinit var outs: OutputStream

        try {
            Log.d("!!!!!!!!!!", "LogicLayer check_username called")

            val un_encoded: ByteArray = un.toByteArray()

            // Example: "amy" gives 4+3 = 7 parameter bytes and a length field of 9.
            val param_data = ByteBuffer.allocate(4 + un_encoded.size)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putInt(un_encoded.size)
            param_data.put(un_encoded)

            val msg_buffer = make_msg_one(0, 0, service_id.SID_CHECK_USERNAME.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val address: SocketAddress = InetSocketAddress(global.server_ip, global.server_port)

            for (i_retry in 0..(global.max_retry_conn - 1)) {
                try {
                    wnn_sock = Socket()
                    wnn_sock.connect(address, global.conn_to)
                    break
                } catch (e: Exception) {
                    Log.d("connection exception", e.toString())
                }
                Thread.sleep(global.get_retry_delay(i_retry) * 1000L)
            }

            ins = wnn_sock.getInputStream()
            outs = wnn_sock.getOutputStream()



            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret_code = ByteArray(1)
            if (ins.read(ret_code) != 1) {
                throw ConnectionError("server connection error")
            }
            if (ret_code[0] == service_ret.OK.ordinal.toByte()) {
                val ret_val = ByteArray(1)
                // The count is not checked; at end of stream ret_val keeps 0 and the answer is
                // false.
                ins.read(ret_val)
                if (ret_val[0] == 1.toByte()) {
                    inner_ret = true
                }
            }
        } catch (e: ConnectionError) {
            inner_ret = false
            G.main_act.fire_client_init(false)
            return inner_ret
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "check user failed")
            return inner_ret
        }

        // Closing has its own try so a failure here cannot change the answer already in inner_ret.
        try {
            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "check user failed")
        }

        return inner_ret
    }


    /**
     * Username and password login: two length-prefixed byte strings, with key 0 and uid 0 in the
     * header. Reply handling matches reg_user, a one-byte code and on OK 24 raw bytes for session
     * key, uid and default bid in rzt.sdata. Nothing here writes sdata or G; update_session_data
     * is the method that does that.
     */
    fun login(un: String, pwd: String): RztSessionKey
    {
        var rzt = RztSessionKey(false, 0, 0, 0)

        try {
            Log.d("!!!!!!!!!!", "LogicLayer login called")

            //credential part
            val un_encoded: ByteArray = un.toByteArray()
            val pwd_encoded: ByteArray = pwd.toByteArray()

            // Example: "bob" and "pw" give 4+3+4+2 = 13 parameter bytes and a 41-byte message.
            val dl: Int = 4 + un_encoded.size + 4 + pwd_encoded.size
            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putInt(un_encoded.size)
            param_data.put(un_encoded)
            param_data.putInt(pwd_encoded.size)
            param_data.put(pwd_encoded)

            val msg_buffer = make_msg_one(0, 0, service_id.SID_LOGIN.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request

            var wnn_sock: Socket = Socket()
            val address: SocketAddress = InetSocketAddress(global.server_ip, global.server_port)
            for (i_retry in 0..(global.max_retry_conn - 1)) {
                try {
                    wnn_sock = Socket()
                    wnn_sock.connect(address, global.conn_to)
                    break
                } catch (e: Exception) {
                    Log.d("connection exception", e.toString())
                }
                Thread.sleep(global.get_retry_delay(i_retry) * 1000L)
            }

            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()



            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret_code = ByteArray(1)
            if (ins.read(ret_code) != 1) {
                throw ConnectionError("server connection error")
            }
            if (ret_code[0] == service_ret.OK.ordinal.toByte()) {
                rzt.rzt = true

                val ret_len = 24
                val ret_data = AuxFun.read_all(ins, ret_len)

                val ret_bb = ByteBuffer.wrap(ret_data)
                ret_bb.order(ByteOrder.LITTLE_ENDIAN)

                rzt.sdata.session_key = ret_bb.long
                rzt.sdata.uid = ret_bb.long
                rzt.sdata.default_bid = ret_bb.long
            }

            ins.close()
            outs.close()
            wnn_sock.close()

            if (rzt.rzt)
            {
            }

        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "login failed")
        }
        return rzt
    }

    /**
     * Re-authenticates with the stored session: the header carries sdata.session_key and sdata.uid
     * rather than the values in G, with no parameters. On a one-byte OK code the 24-byte reply
     * fills rzt.sdata with a fresh session key, uid and default bid. Any failure returns rzt with
     * rzt false.
     */
    fun login_with_session_key(): RztSessionKey
    {
        var rzt = RztSessionKey(false, 0, 0, 0)

        try {
            Log.d("!!!!!!!!!!", "LogicLayer login with session key called")

            //credential part
            // no param

            val param_data = ByteBuffer.allocate(0)

            val msg_buffer = make_msg_one(sdata.session_key, sdata.uid, service_id.SID_LOGIN_WITH_SESSION_KEY.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request

            var wnn_sock: Socket = Socket()
            val address: SocketAddress = InetSocketAddress(global.server_ip, global.server_port)

            for (i_retry in 0..(global.max_retry_conn - 1)) {
                try {
                    wnn_sock = Socket()
                    wnn_sock.connect(address, global.conn_to)
                    break
                } catch (e: Exception) {
                    Log.d("connection exception", e.toString())
                }
                Thread.sleep(global.get_retry_delay(i_retry) * 1000L)
            }

            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()



            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret_code = ByteArray(1)
            if (ins.read(ret_code) != 1) {
                throw ConnectionError("server connection error")
            }
            if (ret_code[0] == service_ret.OK.ordinal.toByte()) {
                rzt.rzt = true

                val ret_len = 24
                val ret_data = AuxFun.read_all(ins, ret_len)

                val ret_bb = ByteBuffer.wrap(ret_data)
                ret_bb.order(ByteOrder.LITTLE_ENDIAN)

                // The refreshed key arrives raw, as it does from login and reg_user.
                rzt.sdata.session_key = ret_bb.long
                rzt.sdata.uid = ret_bb.long
                rzt.sdata.default_bid = ret_bb.long

                Log.d("got default bid = ", rzt.sdata.default_bid.toString())
            }

            ins.close()
            outs.close()
            wnn_sock.close()

        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            rzt.rzt = false
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "login with session key failed")
        }
        return rzt
    }

    /**
     * Deletes one log entry. Its single 8-byte parameter, named bid, is sent as given under
     * G.session_key and G.uid. Returns true only for an OK code; every other code and every
     * exception give false.
     */
    fun remove_log (bid: Long): Boolean
    {
        var inner_ret = false

        try {
            Log.d("!!!!!!!!!!", "LogicLayer add log called")

            //dl
            val dl: Int = 8

            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            // Written unencoded, unlike get_logs and add_visit_log, which pass their id through
            // G.session_xor_codec.
            param_data.putLong(bid)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_REMOVE_LOG.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            // EXPIRED, BAD_SESSION_KEY and every other non-OK code all fall through to false.
            if (ret == service_ret.OK.ordinal) {
                inner_ret = true
            } else {

            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "add log failed")
        }

        return inner_ret
    }

    /**
     * Deletes one visit log, sending vid unencoded as its only parameter under G.session_key and
     * G.uid. True only for an OK code; failures and exceptions give false.
     */
    fun remove_visit_log (vid: Long): Boolean
    {
        var inner_ret = false

        try {
            Log.d("!!!!!!!!!!", "LogicLayer add log called")

            //dl
            val dl: Int = 8

            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(vid)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_REMOVE_VISIT_LOG.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!", "client init got server response")
            if (ret == service_ret.OK.ordinal) {
                inner_ret = true
            } else {

            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "add log failed")
        }

        return inner_ret
    }


    /**
     * Adds a log entry for baby bid: bid and timestamp go as raw longs, then the content as a
     * length-prefixed byte string. True only for an OK code.
     */
    fun add_log (bid: Long, cal: Calendar, content: String): Boolean
    {
        var inner_ret = false

        try {
            Log.d("!!!!!!!!!!", "LogicLayer add log called")

            //credential part
            val content_encoded: ByteArray = content.toByteArray()

            //dl
            val dl: Int = 8 + 8 + 4 + content_encoded.size

            //time_stamp
            val time_stamp = cal.toInstant().epochSecond

            // 8 bid + 8 time + 4 length + content bytes; content "hi" gives 22.
            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(bid)
            // Whole seconds since the epoch taken from cal.toInstant(), so the time zone does not
            // affect it and sub-second parts are dropped; a Calendar 90 seconds after the epoch
            // sends 90.
            param_data.putLong(time_stamp)
            param_data.putInt(content_encoded.size)
            param_data.put(content_encoded)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_ADD_LOG.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("service_ret.OK.ordinal = ", service_ret.OK.ordinal.toString())
            if (ret == service_ret.OK.ordinal) {
                inner_ret = true
            } else {

            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "add log failed")
        }

        return inner_ret
    }

    /**
     * Clears the persisted session by saving zeros through global.cf.save_all; sdata and G keep
     * their current values.
     */
    fun logout()
    {
        global.cf.save_all(0, 0, 0)
    }

    /**
     * Adds a custom food for baby bid. Parameters: raw bid, icon_id as an int, then the
     * length-prefixed name. On OK the server returns an 8-byte action id, stored raw with rzt set
     * true; otherwise the result stays (false, 0).
     */
    fun add_custom_food (bid: Long, icon_id: Int, food_name: String): AddCustomFoodResult
    {
        var inner_ret = AddCustomFoodResult(false, 0)

        try {
            Log.d("!!!!!!!!!!", "LogicLayer add_custom_food called")

            //credential part
            val food_name_encoded: ByteArray = food_name.toByteArray()

            //dl
            val dl: Int = 8 + 4 + 4 + food_name_encoded.size

            // Example: a 6-byte name gives 8+4+4+6 = 22 parameter bytes.
            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(bid)
            param_data.putInt(icon_id)
            param_data.putInt(food_name_encoded.size)
            param_data.put(food_name_encoded)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_ADD_CUSTOM_FOOD.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!", "client init got server response")
            if (ret == service_ret.OK.ordinal) {
                // The action id is eight little-endian bytes, not decoded.
                val action_id_tmp = AuxFun.read_all(ins, 8)
                var action_id_bb = ByteBuffer.wrap(action_id_tmp)
                action_id_bb.order(ByteOrder.LITTLE_ENDIAN)

                inner_ret.action_id = (action_id_bb.long)
                inner_ret.rzt = true
            } else {

            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "add custom food failed")
        }

        return inner_ret
    }

    /**
     * Rewrites log id for baby bid with a new time and content, using add_log's layout with the
     * log id in front: 8+8+8+4+content bytes. It connects with its own inline retry loop rather
     * than create_wnn_sock. True only for an OK code.
     */
    fun modify_log (id: Long, bid: Long, cal: Calendar, content: String): Boolean
    {
        var inner_ret = false

        try {
            Log.d("!!!!!!!!!!", "LogicLayer add log called")

            //credential part
            val content_encoded: ByteArray = content.toByteArray()

            //dl
            val dl: Int = 8 + 8 + 8 + 4 + content_encoded.size

            //time_stamp
            val time_stamp = cal.toInstant().epochSecond

            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            // Field order is id, bid, time, then content; the server reads them positionally.
            param_data.putLong(id)
            param_data.putLong(bid)
            param_data.putLong(time_stamp)
            param_data.putInt(content_encoded.size)
            param_data.put(content_encoded)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_MODIFY_LOG.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            var wnn_sock: Socket = Socket()
            val address: SocketAddress = InetSocketAddress(global.server_ip, global.server_port)

            for (i_retry in 0..(global.max_retry_conn - 1)) {
                try {
                    wnn_sock = Socket()
                    wnn_sock.connect(address, global.conn_to)
                    break
                } catch (e: Exception) {
                    Log.d("connection exception", e.toString())
                }
                Thread.sleep(global.get_retry_delay(i_retry) * 1000L)
            }

            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!", "client init got server response")
            if (ret == service_ret.OK.ordinal) {
                inner_ret = true
            } else {

            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "add log failed")
        }

        return inner_ret
    }

    /**
     * Fetches one baby record, sending bid raw. On OK the fields arrive as bid, parent id, name,
     * gender as an int, create time, registration expiry, status as an int, logger mask encoded
     * with G.session_xor_codec, and an int flag. On any other code the placeholder Baby with zero
     * and empty fields stays in the result.
     */
    fun get_baby (bid: Long): RztGetBaby
    {
        var rzt_baby = RztGetBaby(false, Baby(0, 0, "", 0, 0, 0, 0, 0, false))

        try {
            Log.d("!!!!!!!!!!", "LogicLayer get baby called")

            //param_data
            val param_data = ByteBuffer.allocate(8)
            param_data.order(ByteOrder.LITTLE_ENDIAN)

            Log.d("get_baby, bid=", bid.toString())
            param_data.putLong(bid)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_GET_BABY.ordinal.toShort(), param_data)
            Log.d("!!in get logs!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()
            Log.d("in get logs", "p0")
            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret = AuxFun.get_int_socket_data(ins)

            if (ret == service_ret.OK.ordinal) {
                // Shadows the parameter; the result carries the server's bid.
                val bid: Long = AuxFun.get_long_socket_data(ins)
                val parent_id: Long = AuxFun.get_long_socket_data(ins)
                val name: String = AuxFun.get_string_socket_data(ins)
                // Gender arrives as an int and is narrowed, so values outside -128..127 wrap.
                val gender: Byte = AuxFun.get_int_socket_data(ins).toByte()
                val create_time: Long = AuxFun.get_long_socket_data(ins)
                val reg_expire_time: Long = AuxFun.get_long_socket_data(ins)

                rzt_baby.baby.bid = bid
                rzt_baby.baby.parent_id = parent_id
                rzt_baby.baby.name = name
                rzt_baby.baby.gender = gender
                rzt_baby.baby.create_time = create_time
                rzt_baby.baby.reg_expire_time = reg_expire_time

                rzt_baby.baby.status = AuxFun.get_int_socket_data(ins).toShort()
                // Decoded with G.session_xor_codec, the codec add_logger encodes masks with.
                rzt_baby.baby.logger_mask = G.session_xor_codec.decode(AuxFun.get_long_socket_data(ins))
                // Any non-zero value, not only 1, makes is_logger true.
                if (AuxFun.get_int_socket_data(ins) == 0) {
                    rzt_baby.baby.is_logger = false
                } else {
                    rzt_baby.baby.is_logger = true
                }
            }

            Log.d("get baby, ret.baby.bid=", rzt_baby.baby.bid.toString())
            Log.d("get baby, ret.baby.name=", rzt_baby.baby.name.toString())

            ins.close()
            outs.close()
            wnn_sock.close()

            // rzt records that the exchange finished without an exception; ret alone decides
            // whether the baby fields were filled, so a non-OK reply still returns rzt true with
            // the placeholder.
            rzt_baby.rzt = true
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "get baby failed")
        }

        return rzt_baby
    }

    /**
     * Lists the logs of baby bid, sent encoded with G.session_xor_codec. rzt is a service_ret
     * ordinal: EXPIRED is passed on, OK fills vlogs, and any other code or an exception leaves
     * FAIL. Each record is lid, bid, event time, content string and vid, read in that order.
     */
    fun get_logs (bid: Long): RztGetLogs
    {
        var rzt_logs = RztGetLogs(service_ret.FAIL.ordinal, ArrayList<BreedLog>())

        try {
            Log.d("!!!!!!!!!!", "LogicLayer get log called bid="+bid)

            //param_data
            val param_data = ByteBuffer.allocate(8)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(G.session_xor_codec.encode(bid))

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_GET_LOGS.ordinal.toShort(), param_data)

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret = AuxFun.get_int_socket_data(ins)

            // Checked before OK so the caller can tell an expired account from a plain failure.
            if (ret == service_ret.EXPIRED.ordinal) {
                rzt_logs.rzt = service_ret.EXPIRED.ordinal
            } else if (ret == service_ret.OK.ordinal) {
                val n_logs = AuxFun.get_int_socket_data(ins)
                Log.d("wnn board nlogs = ", n_logs.toString())
                // 0..n_logs-1 is empty when n_logs is 0 or negative, so no records are read.
                for (i in 0..n_logs-1) {
                    val lid = AuxFun.get_long_socket_data(ins)
                    val bid = AuxFun.get_long_socket_data(ins)
                    val etime = AuxFun.get_long_socket_data(ins)
                    val content = AuxFun.get_string_socket_data(ins)
                    val vid = AuxFun.get_long_socket_data(ins)
                    val log_edit_flag = 0
                    // Constructor order differs from wire order: lid, vid, bid, content, time,
                    // then the edit flag, which always starts at 0.
                    val log = BreedLog(lid, vid, bid, content, etime, log_edit_flag)
                    rzt_logs.vlogs.add(log)
                }
                // Set only after every record was read; an exception in the loop leaves FAIL
                // alongside any logs already added.
                rzt_logs.rzt = service_ret.OK.ordinal
            }

            ins.close()
            outs.close()
            wnn_sock.close()


        } catch (e: ConnectionError) {
            Log.d("connection error got", e.toString())
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "get logs failed")
        }

        return rzt_logs
    }

    /**
     * Lists custom actions for baby bid, sent encoded with G.session_xor_codec. On OK it reads a
     * count, then per record id, bid, timestamp, icon id and name; every field is read in order so
     * the next record starts at the right byte.
     */
    fun get_custom_breed_actions (bid: Long): RztGetCustomeBreedActions
    {
        var rzt_actions = RztGetCustomeBreedActions(false, ArrayList<CustomBreedAction>())

        try {
            Log.d("!!!!!!!!!!", "LogicLayer get custom breed actions called bid="+bid)

            //param_data
            val param_data = ByteBuffer.allocate(8)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(G.session_xor_codec.encode(bid))

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_GET_CUSTOME_BREED_ACTIONS.ordinal.toShort(), param_data)

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)

            val ret = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!custom food rc=", ret.toString())

            if (ret == service_ret.OK.ordinal) {
                val n_actions = AuxFun.get_int_socket_data(ins)
                Log.d("wnn board nactions = ", n_actions.toString())
                for (i in 0..n_actions-1) {
                    val id = AuxFun.get_long_socket_data(ins)
                    val bid = AuxFun.get_long_socket_data(ins)
                    val time_stamp = AuxFun.get_long_socket_data(ins)
                    // Read as a long here, though add_custom_food sends icon ids as an int.
                    val icon_id = AuxFun.get_long_socket_data(ins)
                    val action_name = AuxFun.get_string_socket_data(ins)
                    val cs_action = CustomBreedAction(id, bid, id, icon_id, action_name)
                    rzt_actions.vcbas.add(cs_action)
                }
                // Set only once the whole list was read; on a non-OK code vcbas stays empty.
                rzt_actions.rzt = true
            }

            outs.close()
            ins.close()
            wnn_sock.close()

        } catch (e: ConnectionError) {
            Log.d("get_custom_breed_actions error", e.toString())
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "get logs failed")
        }

        return rzt_actions
    }

    /**
     * Lists the caller's visit logs with no parameters; only the header identifies the caller, and
     * the length field is 2. Each record is bid, upload time, vid and baby name, read in that
     * order.
     */
    fun get_visit_logs (): RztGetVisitLogs
    {
        var rzt_logs = RztGetVisitLogs(false, ArrayList<VisitLogBaby>())

        try {
            //param_data
            val param_data = ByteBuffer.allocate(0)
            param_data.order(ByteOrder.LITTLE_ENDIAN)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_GET_VISIT_LOGS.ordinal.toShort(), param_data)

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret = AuxFun.get_int_socket_data(ins)
            if (ret == service_ret.OK.ordinal) {
                val n_logs = AuxFun.get_int_socket_data(ins)
                Log.d("wnn board nlogs = ", n_logs.toString())
                for (i in 0..n_logs-1) {
                    val bid = AuxFun.get_long_socket_data(ins)
                    val upload_time = AuxFun.get_long_socket_data(ins)
                    val vid = AuxFun.get_long_socket_data(ins)
                    val baby_name = AuxFun.get_string_socket_data(ins)
                    // Each entry is a VisitLog built with G.uid as its second argument, paired
                    // with the baby name.
                    val vblog = VisitLogBaby(VisitLog(vid, G.uid, bid), baby_name)
                    rzt_logs.vblogs.add(vblog)
                }
                rzt_logs.rzt = true
            }

            ins.close()
            outs.close()
            wnn_sock.close()


        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "get logs failed")
        }

        return rzt_logs
    }

    /**
     * Sends bid and logger_mask, both encoded with G.session_xor_codec, under SID_ADD_LOGGER. True
     * only for an OK code.
     */
    fun add_logger (bid: Long, logger_mask: Long): Boolean
    {
        var inner_ret = false

        try {
            var param_data = ByteBuffer.allocate(8+8)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(G.session_xor_codec.encode(bid))
            param_data.putLong(G.session_xor_codec.encode(logger_mask))

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_ADD_LOGGER.ordinal.toShort(), param_data)
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            if (ret == service_ret.OK.ordinal) {
                inner_ret = true
            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "add logger failed")
        }
        return inner_ret

    }

    /**
     * Creates a baby from a length-prefixed name and a two-byte gender. The raw return code goes
     * into inner_ret.rzt, so a caller can tell MAX_BABY_EXCEEDED (4) from FAIL (0); only OK goes
     * on to read the 8-byte bid, kept raw. An exception leaves rzt at FAIL and bid 0.
     */
    fun add_baby (baby_name: String, baby_gender: Short): AddBabyResult
    {
        var inner_ret = AddBabyResult(service_ret.FAIL.ordinal, 0)

        try {
            Log.d("!!!!!!!!!!", "LogicLayer add_baby called")

            //credential part
            val baby_name_encoded: ByteArray = baby_name.toByteArray()

            //dl
            val dl: Int = 4 + baby_name_encoded.size + 2

            // Example: a 4-byte name gives 4+4+2 = 10 parameter bytes.
            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putInt(baby_name_encoded.size)
            param_data.put(baby_name_encoded)
            // Sent as a short, while get_baby reads gender back as an int.
            param_data.putShort(baby_gender)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_ADD_BABY.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!!", "login_uuid_user p3")
            // Stored before the OK test, so every code the server sends reaches the caller.
            inner_ret.rzt = ret
            if (ret == service_ret.OK.ordinal) {
                val bid_tmp = AuxFun.read_all(ins, 8)
                var bid_bb = ByteBuffer.wrap(bid_tmp)
                bid_bb.order(ByteOrder.LITTLE_ENDIAN)

                inner_ret.bid = (bid_bb.long)
            } else {

            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "add baby failed")
        }

        return inner_ret
    }



    /**
     * Builds a text code from a UUID: each half is encoded with G.client_pub_xor_codec and
     * converted to Base32 using G.base32_dict, then joined as low half, a hyphen, high half.
     */
    fun gen_change_user_code(uuid: UUID): String {
        var base32 = Base32(G.base32_dict)

        val encoded_lsb = G.client_pub_xor_codec.encode(uuid.leastSignificantBits)
        val encoded_msb = G.client_pub_xor_codec.encode(uuid.mostSignificantBits)

        val ret_str = base32.encode(encoded_lsb) + "-" + base32.encode(encoded_msb)
        return ret_str
    }

    /**
     * Replaces the stored UUID: the file is removed first, then the UUID is saved with both halves
     * encoded by G.client_priv_xor_codec, while G.uuid receives the plain value.
     */
    fun update_uuid(uuid: UUID) {
        G.uuid_file.remove()
        // The high half goes into the first argument and the low half into the second, so each
        // half keeps its position.
        val new_uuid_encoded = UUID(
            G.client_priv_xor_codec.encode(uuid.mostSignificantBits),
            G.client_priv_xor_codec.encode(uuid.leastSignificantBits),
        )
        G.uuid_file.save_all(new_uuid_encoded)
        G.uuid = uuid
    }

    /**
     * Sends bid encoded with G.session_xor_codec under SID_ADD_VISIT_LOG. True only for an OK
     * code.
     */
    fun add_visit_log(bid: Long): Boolean
    {
        var inner_ret = false
        try {
            var param_data = ByteBuffer.allocate(8)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(G.session_xor_codec.encode(bid))

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_ADD_VISIT_LOG.ordinal.toShort(), param_data)
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            if (ret == service_ret.OK.ordinal) {
                inner_ret = true
            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "reg user failed")
        }
        return inner_ret

    }

    /**
     * Sends G.cur_bid, unencoded, as the only parameter; on OK the reply carries one
     * length-prefixed string taken as the refer code.
     */
    fun get_refer_code() : RztGetReferCode
    {
        var rzt = RztGetReferCode(false, "")

        try {
            Log.d("!!!!!!!!!!", "LogicLayer gen_refer_code called")

            var param_data = ByteBuffer.allocate(8)
            param_data.order(ByteOrder.LITTLE_ENDIAN)
            param_data.putLong(G.cur_bid)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_GET_REFER_CODE.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()

            // get results
            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!!", "login_uuid_user p3")
            if (ret == service_ret.OK.ordinal) {
                rzt.rzt = true
                rzt.refer_code = get_string_from_ins(ins)
            } else {

            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            G.main_act.fire_client_init(false)
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "gen refer code failed")
        }
        return rzt
    }

    /**
     * Sends no parameters; on OK the reply holds one int stored as refer_amount. Unlike the other
     * calls, a ConnectionError neither logs nor calls fire_client_init.
     */
    fun get_refer_amount() : RztGetReferAmount
    {
        var rzt = RztGetReferAmount(false, 0)

        try {
            val dl: Int = 0

            val param_data = ByteBuffer.allocate(dl)
            param_data.order(ByteOrder.LITTLE_ENDIAN)

            val msg_buffer = make_msg_one(G.session_key, G.uid, service_id.SID_GET_REFER_AMOUNT.ordinal.toShort(), param_data)
            Log.d("!!!!whole_msg_len =", msg_buffer.position().toString())

            // send request
            val wnn_sock = create_wnn_sock()
            val ins: InputStream = wnn_sock.getInputStream()
            val outs: OutputStream = wnn_sock.getOutputStream()

            outs.write(msg_buffer.array())
            outs.flush()
            Log.d("!!!!!!!!!", "client init request sent")

            handle_padding_start(ins)
            val ret: Int = AuxFun.get_int_socket_data(ins)
            Log.d("!!!!!!!!!", "client init got server response")
            if (ret == service_ret.OK.ordinal) {
                rzt.refer_amount = AuxFun.get_int_socket_data(ins)
                rzt.rzt = true
            }

            ins.close()
            outs.close()
            wnn_sock.close()
        } catch (e: ConnectionError) {
            // connection errors are ignored here
        } catch (e: Exception) {
            Log.d("!!!!!!!!!!!!!!!!!!", e.toString())
            Log.d("!!!!!!!!!!!!!!!!!", "check withdraw failed")
        }
        return rzt
    }
}
