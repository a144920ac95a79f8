package com.garnorex.newui.multiview

import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garnorex.R
import com.garnorex.bean.IpcDeviceBean
import com.garnorex.bean.IpcDeviceComparableBean
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils
import com.tutk.IOTC.AVAPIs
import com.tutk.IOTC.IOTCAPIs
import garnorex.platform.playersdk.PlayerSDK
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Several cameras at once (extra "devices"; "current_device" is the live view's camera): a tile per
 * camera, in the order the edit page saved (SharePreferenceUtils.KEY_MULTI_VIEW_DEVICE_INDEX + id;
 * a camera without one keeps its place in the list). Page 1 is the tiles, page 2 the edit page
 * (MultiViewEditFragment), switched through MultiViewViewModel. Each tile plays its camera while the
 * screen shows (Tile).
 */
class MultiViewActivity : AppCompatActivity() {

    private val viewModel: MultiViewViewModel by lazy {
        ViewModelProvider(this).get(MultiViewViewModel::class.java)
    }

    /** The playing tiles by camera id, from start to stop. */
    private val tiles = HashMap<String, Tile>()

    private val tilesAdapter = object : BaseQuickAdapter<IpcDeviceComparableBean, BaseViewHolder>(R.layout.item_multi_view, ArrayList()) {
        override fun convert(holder: BaseViewHolder, item: IpcDeviceComparableBean) {
            holder.setText(R.id.tv_name, item.ipcDeviceBean.name)
            tiles[item.ipcDeviceBean.id]?.bind(holder.findView(R.id.sv_video)!!, holder.findView(R.id.tv_state)!!)
        }
    }

    /**
     * One camera's live video, as the live view plays it (NewLivePresenter): a P2P session (IOTC/AV)
     * whose video frames PlayerSDK decodes onto the tile's surface; muted. The state shows connecting,
     * playing (the first frame shown), asleep or off (the camera's answer to "state"), or offline.
     */
    private inner class Tile(val device: IpcDeviceBean) : SurfaceHolder.Callback {
        private val player = PlayerSDK()
        @Volatile var running = true
        private var state = R.string.multi_view_connecting
        private var stateView: TextView? = null

        init {
            player.createPlayerSDK(1, object : PlayerSDK.CallBack {
                override fun playerCallBack(cbType: Int, pData: ByteArray?, dataLen: Int): Int {
                    if (cbType == 0) show(R.string.multi_view_playing)
                    return 0
                }

                override fun snapYUVCallback(fileName: String?, yuvData: ByteArray?, length: Int, pixFormat: Int) {
                }
            })
            thread(isDaemon = true, name = "multi-view ${device.id}") { play() }
        }

        /** The tile's views; a view that already has its surface plays at once. */
        fun bind(video: SurfaceView, stateView: TextView) {
            (video.tag as Tile?)?.let { video.holder.removeCallback(it) }
            video.tag = this
            video.holder.addCallback(this)
            video.holder.surface?.takeIf { it.isValid }?.let { surfaceCreated(video.holder) }
            this.stateView = stateView
            stateView.setText(state)
        }

        /** A stopped tile's view may be another tile's now: it shows nothing more. */
        private fun show(text: Int) = runOnUiThread {
            if (running) {
                state = text
                stateView?.setText(text)
            }
        }

        /** Connects, then reads frames and answers until the screen stops; the session and player close with it. */
        private fun play() {
            val sid = IOTCAPIs.IOTC_Connect_ByUID(device.p2pId)
            val av = if (sid < 0) sid else AVAPIs.avClientStart(sid, device.account, device.password, 10, IntArray(1), 0)
            if (av < 0) {
                IOTCAPIs.IOTC_Session_Close(sid)
                show(R.string.lds_device_offline)
            } else {
                val ask = JSONObject().put("cmd", "state").toString().toByteArray()
                AVAPIs.avSendIOCtrl(av, 0x1000, ask, ask.size)
                val buf = ByteArray(512 * 1024)
                val info = ByteArray(AVAPIs.FRAME_INFO_SIZE)
                val type = IntArray(1)
                while (running) {
                    val n = AVAPIs.avRecvFrameData2(av, buf, buf.size, null, null, info, info.size, null, null)
                    if (n >= 0 && info[2].toInt() and 2 == 0) {
                        var pts = 0L
                        for (i in 0 until 8) pts = pts or ((info[8 + i].toLong() and 0xff) shl (8 * i))
                        player.drawVideo(buf.copyOf(n), n, pts, 0, 0, (info[0].toInt() and 0xff) or ((info[1].toInt() and 0xff) shl 8))
                    } else if (n < 0 && n != AVAPIs.AV_ER_DATA_NOREADY && n != AVAPIs.AV_ER_LOSED_THIS_FRAME && n != AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                        show(R.string.lds_device_offline)
                        break
                    }
                    val m = AVAPIs.avRecvIOCtrl(av, type, buf, buf.size, 0)
                    if (m > 0 && type[0] == 0x1000) {
                        val answer = JSONObject(String(buf, 0, m))
                        if (!answer.optBoolean("TurnOnOff", true)) show(R.string.multi_view_off)
                        else if (answer.optBoolean("sleeping")) show(R.string.multi_view_asleep)
                    }
                }
                AVAPIs.avClientStop(av)
                IOTCAPIs.IOTC_Session_Close(sid)
            }
            // on the main thread, as the surface's calls
            runOnUiThread { player.destoryPlayerSDK() }
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            player.startDecoderPlay(holder.surface, 0, 0)
            // a tile bound anew to a view keeps playing on that view's surface
            player.setSurface(holder.surface)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_view)
        viewModel.device = intent.getParcelableExtra("current_device")
        if (viewModel.items.isEmpty()) {
            val devices = intent.getParcelableArrayListExtra<IpcDeviceBean>("devices") ?: arrayListOf()
            viewModel.items = devices.mapIndexed { i, device ->
                IpcDeviceComparableBean(device, SharePreferenceUtils.getPrefInt(this,
                        SharePreferenceUtils.KEY_MULTI_VIEW_DEVICE_INDEX + device.id, i + 1000))
            }.sorted()
        }
        findViewById<RecyclerView>(R.id.multiView)!!.apply {
            layoutManager = GridLayoutManager(this@MultiViewActivity, 2)
            adapter = tilesAdapter
        }
        findViewById<View>(R.id.tv_multi_view_edit)!!.setOnClickListener { viewModel.updatePage(2) }
        lifecycleScope.launch {
            viewModel.pageState.collect { showPage(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.items.forEach { tiles[it.ipcDeviceBean.id] = Tile(it.ipcDeviceBean) }
        tilesAdapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        tiles.values.forEach { it.running = false }
        tiles.clear()
    }

    private fun showPage(page: Int) {
        val edit = supportFragmentManager.findFragmentById(R.id.fl_multi_view_edit)
        if (page == 2) {
            if (edit == null) {
                supportFragmentManager.beginTransaction().add(R.id.fl_multi_view_edit, MultiViewEditFragment.newInstance()).commitNow()
            }
        } else {
            if (edit != null) {
                supportFragmentManager.beginTransaction().remove(edit).commitNow()
            }
            tilesAdapter.setList(viewModel.items)
        }
    }
}
