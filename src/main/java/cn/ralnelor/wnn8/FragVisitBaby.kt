/*
 * Lets the user open someone else's baby by typing a code, and lists the babies already visited. A
 * click base-32-decodes and XOR-decodes the code into a bid, and sometimes a lid. It then starts a
 * background request, and the request's callback makes that bid current and opens the baby-home
 * fragment. The visit list is fetched by GetVisitLogsThread and copied into the shared
 * Supplier.vb_logs list that BabyAdapter was built over. The adapter is then notified on the UI
 * thread.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Keeps the owning MainActivity from the constructor and uses it for the title, fragment
 * switching, toasts and posting work back to the UI thread.
 */
class FragVisitBaby(var parent_: MainActivity) : Fragment() {
    /**
     * Last visit-log list received from the server, assigned only inside the UI-thread blocks of
     * on_get_visit_logs_fin; it must be set before copy_logs_to_supplier reads it.
     */
    lateinit var vblogs:ArrayList<VisitLogBaby>;

    private var param1: String? = null
    private var param2: String? = null

    lateinit var  et_visit_baby_input: EditText;
    lateinit var btn_visit_baby_ok:Button;
    lateinit var rv_baby : RecyclerView;

    /**
     * Bid decoded from the last submitted code, kept so the finish callbacks can make it the
     * current baby once the server accepts the request.
     */
    var bid_to_visit:Long = 0L;

    var parent = parent_;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        // The adapter holds the shared Supplier.vb_logs list itself, so later refreshes must
        // change that list in place and then notify; at first it shows whatever an earlier load
        // left there.
        val adapter = BabyAdapter (view.context, Supplier.vb_logs )
        rv_baby  = view.findViewById(R.id.rv_baby)
        rv_baby.layoutManager = linearLayoutManager;
        rv_baby.adapter = adapter;

        rv_baby.adapter!!.notifyDataSetChanged()

        // The result arrives later through on_get_visit_logs_fin.
        val thread = GetVisitLogsThread(this)
        Thread(thread).start()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parent.update_title(gst.g(ST.visit_baby))

        val view = inflater.inflate(R.layout.fragment_visit_baby, container, false)

        btn_visit_baby_ok = view.findViewById(R.id.btn_visit_baby_ok)
        et_visit_baby_input = view.findViewById(R.id.et_visit_baby_input)

        Log.d("visit baby", "uid= " + G.session_xor_codec.decode(G.uid).toString() )

        btn_visit_baby_ok.setOnClickListener{
            val words = et_visit_baby_input.text;
            // Input shorter than two characters is ignored without feedback.
            if(words.length >= 2){
                // "bid-lid" form adds a logger, a bare code only visits
                if(words.contains("-")){
                    val words_list = words.split("-")
                    val bid_encrypted = words_list[0]
                    // Each part is base-32 decoded with the app alphabet and then XOR-decoded with
                    // the client public codec, the reverse of how FragVisitCodeDisplay builds a
                    // visit code.
                    bid_to_visit =  G.client_pub_xor_codec.decode(G.b32_coder.decode(bid_encrypted))

                    val lid_encrypted = words_list[1]
                    // Only the first two dash-separated pieces are read; anything after a second
                    // dash is dropped.
                    val lid:Long =  G.client_pub_xor_codec.decode(G.b32_coder.decode(lid_encrypted))

                    val thread = AddLoggerThread(this, bid_to_visit, lid)
                    Thread(thread).start()
                }else{
                    val bid_encrypted = words.toString()
                    bid_to_visit =  G.client_pub_xor_codec.decode(G.b32_coder.decode(bid_encrypted))

                    val thread = AddVisitLogThread(this, bid_to_visit)
                    Thread(thread).start()
                }
            }
        };

        return view
    }


    /**
     * Reloads through the fragment stored in global.frag_visit_baby rather than through this
     * instance, starting the fetch from the UI thread.
     */
    fun refresh_list(){
        global.main_act.runOnUiThread{
            (global.frag_visit_baby as FragVisitBaby).run {
                val thread = GetVisitLogsThread(this)
                Thread(thread).start()

            }
        }

    }

    /**
     * Completion callback for the plain visit request; on success it makes the visited bid current
     * and opens the baby-home fragment.
     */
    fun on_visit_add_log_fin(rzt:Boolean){
        if(rzt){
            G.cur_bid = bid_to_visit
            parent.loadFragment( global.frag_baby_home, true )
        }else{
            Toast.makeText(parent, gst.g(ST.visit_baby_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same outcome as on_visit_add_log_fin, for the request that also adds a logger.
     */
    fun on_add_logger_fin(rzt:Boolean){
        if (rzt){
            G.cur_bid = bid_to_visit
            parent.loadFragment( global.frag_baby_home, true )

        }else{
            Toast.makeText(parent, gst.g(ST.visit_baby_fail), Toast.LENGTH_SHORT).show()

        }
    }
    /**
     * Refills Supplier.vb_logs element by element instead of replacing the list, because the
     * adapter keeps a reference to it.
     */
    fun copy_logs_to_supplier(){
        Supplier.vb_logs.clear()
        for (i in vblogs){
            Supplier.vb_logs.add(i)
        }
    }
    /**
     * On success the list is fetched again so the removed entry disappears.
     */
    fun on_remove_visit_log_fin(rzt:Boolean){
        if (rzt){
            Toast.makeText(global.main_act, gst.g(ST.remove_visit_log_suc), Toast.LENGTH_SHORT).show()
            refresh_list()
        }else{
            Toast.makeText(global.main_act, gst.g(ST.remove_visit_log_failed), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Called on the fetching worker thread, so list and adapter changes are posted to the UI
     * thread.
     */
    fun on_get_visit_logs_fin(rzt_log:RztGetVisitLogs){
        if(rzt_log.rzt){
            // With entries present it scrolls to the last one, for example 5 logs gives position
            // 4; the empty branch skips scrolling, where itemCount - 1 would be -1.
            if(rzt_log.vblogs.size > 0){

                parent.runOnUiThread {
                    vblogs = rzt_log.vblogs
                    copy_logs_to_supplier()

                    //refresh rv
                    rv_baby.adapter!!.notifyDataSetChanged()
                    rv_baby.layoutManager!!.scrollToPosition(rv_baby.adapter!!.itemCount - 1)
                }

            }else if( rzt_log.vblogs.size == 0 ){

                parent.runOnUiThread {
                    vblogs = rzt_log.vblogs
                    Supplier.vb_logs.clear()

                    //refresh rv
                    rv_baby.adapter!!.notifyDataSetChanged()
                }
            }


        }else{
            // This toast is made on the worker thread, which works because the thread classes call
            // Looper.prepare before their callbacks.
            Toast.makeText(parent, gst.g(ST.get_log_failed), Toast.LENGTH_SHORT).show()

        }
    }


}
