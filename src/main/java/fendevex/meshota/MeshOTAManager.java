/*
 * Drives a mesh firmware update from phone to distributor node: download the image, start blob
 * data, run the blob-transfer exchange, then start the update plan. The `step` field is the shared
 * state: `nextAction` posts `actionTask`, which sends the current step's message, and the bridge
 * callbacks check `step`, advance it and call `nextAction` again. Chunks go out one per re-posted
 * runnable on `delayHandler`, then missing chunks are queried and resent until a block has none
 * missing. Progress, failure and stop reach the request's callback once per target MAC; failure,
 * stop and plan success end in `clear`, so `initMeshController` must run first.
 */
package fendevex.meshota;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.HttpManager;
import com.garnorex.base.http.api.OtaTask;
import com.garnorex.base.http.listener.DownloadListener;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.access.MeshFirmwareParser;
import com.telink.ble.mesh.core.access.fu.BlobTransfer;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.Opcode;
import com.telink.ble.mesh.core.message.firmwareupdate.UpdateStatus;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobBlockGetMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobBlockStartMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobBlockStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobChunkTransferMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobInfoGetMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobInfoStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobTransferGetMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobTransferStartMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobTransferStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.TransferMode;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.TransferStatus;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshController;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.util.FileSystem;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import fendevex.MeshEventHandler;
import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.UpdateRetryStrategy;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.util.LDSMeshUtil;

import okhttp3.ResponseBody;

//a util class to manage meshota
public class MeshOTAManager implements BlobTransfer.OtaStepBridge, EventListener  {
    private static final String TAG = "MeshOTAManager";
    /**
     * Single shared manager; its fields carry one OTA run at a time and are reset by startMeshOTA.
     */
    private static MeshOTAManager instance;
    /**
     * Delay in milliseconds between consecutive chunk and missing-chunk sends; set per run when
     * the download finishes, to 80 for a direct distributor, 200 otherwise, or a nonzero
     * meshOTASpeed preference.
     */
    public int send_packet_speed;
    private MeshFirmwareParser firmwareParser = new MeshFirmwareParser();
    private MeshController meshController;
    /**
     * Whole firmware image filled by readFirmware; handed to the parser only once blob info
     * supplies block size and block count.
     */
    private byte[] firmwareData;
    /**
     * Position in missingChunks of the chunk being resent; reset to 0 before each resend pass.
     */
    private int missingChunkIndex = 0;
    /**
     * Merged block-status format across replies, using the format values handled in
     * onBlobBlockStatus; -1 means no reply merged yet, and checkMissingChunks sets it back to -1
     * before each block query.
     */
    private int mixFormat = -1;//-1初始化
    /**
     * Union of chunk numbers reported missing for the current block, kept without duplicates and
     * cleared before each block query.
     */
    private ArrayList<Integer> missingChunks = new ArrayList<>();
    /**
     * Every action, chunk send and blob-data retry is posted here, so they run one after another
     * on the looper of the thread given to initMeshController.
     */
    private Handler delayHandler;
    /**
     * Current state of the transfer; each response callback drops replies that do not match it.
     */
    private int step = STEP_IDLE;
    /**
     * True from startMeshOTA until clear; nextAction schedules nothing while it is false, and a
     * disconnect fails the run at once only while it is true.
     */
    private boolean isOtaDistributoring = false;
    /**
     * Set only by stopMeshOtaPlan and reset by startMeshOTA; checked before each chunk send,
     * progress report and after download so a stopped run does not resume.
     */
    private boolean isOtaStoped = false;

    /**
     * Counts chunks sent in the current pass so only every hundredth is logged; reset when the
     * pass ends.
     */
    private int chunkSendCount = 0;

    /**
     * Report record for this run, created in startMeshOTA and sent through MeshOTAReporter on
     * failure, stop and plan success.
     */
    private MeshOTAElkInfo meshOTAElkInfo;

    private MeshOTAManager() {
        // Registers for disconnect events once, at construction, so performed can fail the run
        // when the direct node drops.
        MeshEventHandler.getInstance().addEventListener("com.telink.ble.com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
    }

    public static MeshOTAManager getInstance() {
        // Created on first call; later calls return the same manager.
        if (instance == null) {
            instance = new MeshOTAManager();
        }
        return instance;
    }

    /**
     * No transfer running; onMessageFailed ignores timeouts in this state, and clear and
     * onTransferComplete return here.
     */
    private static final int STEP_IDLE = 0;

    /**
     * Must be called before startMeshOTA: nextAction, the chunk runnables, the blob-data retry and
     * clear all use the handler built here.
     */
    public void initMeshController(MeshController mMeshController, HandlerThread handlerThread) {
        this.meshController = mMeshController;
        delayHandler = new Handler(handlerThread.getLooper());
    }

    /*************************************************************************************
     * blob-trasnfer
     *************************************************************************************/
    private static final int STEP_BLOB_TRANSFER_GET = 5;
    /**
     * Each step names the request actionTask sends and the reply the matching callback waits for:
     * info get, transfer start, block start, chunk sending, block get.
     */
    private static final int STEP_GET_BLOB_INFO = 6;
    private static final int STEP_BLOB_TRANSFER_START = 7;
    private static final int STEP_BLOB_BLOCK_START = 8;
    private static final int STEP_BLOB_CHUNK_SENDING = 9;
    private static final int STEP_GET_BLOB_BLOCK = 10;
    /**
     * Set by startMeshOTA and nulled by notifyOTAFail; clear leaves it, so the distributor address
     * and MAC list stay readable after plan success or stop.
     */
    private MeshOtaRequestParam requestParam;
    public boolean isOtaStoped() {
        return isOtaStoped;
    }

    //meshota anim process, 0%-14%, 14-100
    public int formatSendPackageProgress(int progress) {
        // Input is clamped to 0..100 before scaling, so out-of-range values from the parser cannot
        // push the bar past its stage.
        progress = Math.max(0, Math.min(100, progress));
        //分发器可以同时升级?1:0
        boolean distributorCanUpgradeSimultaneously = requestParam.otaMacs.size() == 1 && requestParam.distributorIsDirectDevice && requestParam.distributorIsTargetDevice;
        // Maps onto 14..99 when the only target is also the direct distributor, else 14..50.
        // Example: 50 gives 85*50/100+14 = 56 or 36*50/100+14 = 32; 100 gives 99 or 50, the values
        // startMeshOtaPlan reports on success.
        progress = (distributorCanUpgradeSimultaneously ? (85 * progress / 100) : (36 * progress / 100)) + 14;
        return progress;
    }

    /**
     * Last value sent; reset to -1 per run so a first report of 0 still goes out.
     */
    private int lastProgress = -1;

    private void notifyOTAProgress(int progress) {
        // Only strictly rising values pass, so download, step and chunk stages can report freely
        // without the bar going back; nothing is reported after a stop.
        if (lastProgress < progress && !isOtaStoped()) {
            log("notifyOTAProgress progress:" + progress);
            lastProgress = progress;
            if (requestParam != null && requestParam.otaCallback != null) {
                for (int i = 0; i < requestParam.otaMacs.size(); i++) {
                    // The same value goes to each target MAC, with 0 as the third argument.
                    requestParam.otaCallback.onProgress(progress, requestParam.otaMacs.get(i), 0);
                }
            }
        }
    }

    private void notifyOTAFail(MeshOTAResponseJsErrorCode errCode, String desc) {
        log("notifyOTAFail,desc:" + desc);
        // clear runs first so pending sends and retries are cancelled before any callback fires.
        clear();
        meshOTAElkInfo.setFailed();
        meshOTAElkInfo.failReason = desc;
        MeshOTAReporter.meshOtaAppToDistributorReporter(meshOTAElkInfo);
        if (requestParam != null && requestParam.otaCallback != null) {
            for (int i = 0; i < requestParam.otaMacs.size(); i++) {
                requestParam.otaCallback.onFail(errCode.getCode(), desc, requestParam.otaMacs.get(i));
            }
        }
        // Dropping the request makes getDistributorMeshAddress return 0 and turns later
        // notifications into no-ops.
        requestParam = null;
    }

    /**
     * Unlike notifyOTAFail, leaves requestParam in place and sends no report; stopMeshOtaPlan does
     * the reporting.
     */
    private void notifyOTAStop() {
        if (requestParam != null && requestParam.otaCallback != null) {
            for (int i = 0; i < requestParam.otaMacs.size(); i++) {
                requestParam.otaCallback.onStop(requestParam.otaMacs.get(i));
            }
        }
    }

    /**
     * Asks the distributor to start blob data, retrying every 200 ms. retryCount goes 0→1→2→3 on
     * the first three failures; the fourth failure in a row sees 3 > 2 and fails the run.
     */
    public Runnable startMeshOtaBlobDataTask = new Runnable() {
        // Lives in the runnable across runs; reset to 0 on success and when retries run out.
        private int retryCount = 0;

        @Override
        public void run() {
            SIGMesh.getInstance().startMeshOtaBlobData(getDistributorMeshAddress(), requestParam, new MeshCustomcmdCallback() {
                @Override
                public void onFail(int err, String desc, Object response) {
                    MeshOTAStartBlobErrorCode error = MeshOTAStartBlobErrorCode.getError(err);
                    if (retryCount > 2) {
                        notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_START_BLOB, "重试" + retryCount + " 仍失败 startBlobData failed-" + error);
                        retryCount = 0;
                    } else {
                        retryCount++;
                        log("startBlobData failed-" + error + ",进行第" + retryCount + "次重试");
                        // Retries go through delayHandler, so only the first attempt runs on the
                        // download callback's thread, and clear cancels a pending retry.
                        delayHandler.postDelayed(startMeshOtaBlobDataTask, 200);
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    retryCount = 0;
                    log("step1 statBlobData response success:" + response);
                    notifyOTAProgress(11);
                    step = STEP_GET_BLOB_INFO;
                    nextAction();
                }
            });
        }
    };

    @Override
    public void onBlobBlockStatus(BlobBlockStatusMessage statusMessage) {
        // The low eight bits select the status; it is only logged, since the step check below
        // decides what happens.
        TransferStatus status = TransferStatus.valueOf(statusMessage.f() & 0xff);
        log("block status: " + (status == TransferStatus.SUCCESS ? "success" : "fail(" + status.code + "-" + status.desc) + ",step:" + step);
        // Block status is expected only after a block start or a block get; replies in any other
        // step, including during chunk sending, are dropped.
        if (step != STEP_GET_BLOB_BLOCK && step != STEP_BLOB_BLOCK_START) {
            log("not at STEP_BLOB_BLOCK_START or STEP_GET_BLOB_BLOCK");
            return;
        }
        if (step == STEP_GET_BLOB_BLOCK) {
            int format = statusMessage.d();
            // The format is merged before the chunk list because mixMissingChunks skips merging
            // once the merged format is all-missing.
            mixFormat(format);
            switch (format) {
                case 0://all chunks missing
                    log(String.format("all chunks missing,distributorMeshAddress: %04X", getDistributorMeshAddress()));
                    break;
                case 1://no chunks missing
                    log(String.format("no chunks missing,distributorMeshAddress: %04X", getDistributorMeshAddress()));
                    break;
                case 2://some chunks missing
                    log("some chunks missing chunkNumbers:" + statusMessage.e());
                    mixMissingChunks(statusMessage.e());
                    break;
                case 3://encoded chunks missing
                    log("encode chunks missing chunkNumbers:" + statusMessage.c());
                    mixMissingChunks(statusMessage.c());
                    break;
            }
            onGetBlobBlockComplete();
        } else {
            // Reply to a block start: begin pushing this block's chunks.
            step = STEP_BLOB_CHUNK_SENDING;
            nextAction();
        }
    }

    /**
     * All-missing (0) is sticky; the first reply sets the format; a later reply replaces it only
     * if different and not none-missing (1). Example: merged 2 then reply 1 stays 2; merged 2 then
     * reply 3 becomes 3.
     */
    private void mixFormat(int format) {
        if (mixFormat == 0) {//all chunks missing
            log("mixFormat is FORMAT_ALL_CHUNKS_MISSING,not to change");
            return;
        }
        if (mixFormat == -1) {//初始化
            mixFormat = format;
            log("mixFormat is -1,set it to " + mixFormat);
            return;
        }
        if (mixFormat != format && format != 1) {//no chunks missing 不覆盖已有的格式
            mixFormat = format;
            log("mixFormat not euquals format,set it to " + mixFormat);
        }
    }


    /**
     * Adds each new chunk number once and counts it in the report's lossChunkCount; a null list
     * adds nothing. Example: [3,5] then [5,7] leaves [3,5,7] and adds 3 to the count.
     */
    private void mixMissingChunks(List<Integer> statusMessageips) {
        if (mixFormat == 0) {
            return;//all missing 不进行MissingChunks的数据合并，因此以下过程全部不执行，直接返回
        }
        if (statusMessageips != null) {
            for (Integer id : statusMessageips) {
                if (!missingChunks.contains(id)) {
                    missingChunks.add(id);
                    meshOTAElkInfo.lossChunkCount++;
                }
            }
        }
    }

    /**
     * Picks the next step from the merged format: all-missing calls p() and pushes the block
     * again, a nonempty missing list is resent, none-missing moves to the next block start. A
     * format outside 0..3 matches no case, so step stays at get-blob-block with nothing scheduled.
     */
    private void onGetBlobBlockComplete() {
        switch (mixFormat) {
            case 0://all chunks missing
                log("onGetBlobBlockComplete all chunks missing");
                step = STEP_BLOB_CHUNK_SENDING;
                firmwareParser.p();
                nextAction();
                break;
            case 3://encoded chunks missing
            case 2://some chunks missing
                // A some- or encoded-missing format with an empty list is handled like none
                // missing.
                if (missingChunks.size() != 0) {
                    log("resend missing chunks");
                    // Each resend pass starts at the first listed chunk; later ones are reached
                    // through missingChunkSendingTask.
                    missingChunkIndex = 0;
                    sendMissingChunks();
                    break;
                }
                step = STEP_BLOB_BLOCK_START;
                nextAction();
                break;
            case 1://no chunks missing
                log("onGetBlobBlockComplete no chunks missing");
                step = STEP_BLOB_BLOCK_START;
                nextAction();
                break;
        }
    }

    /**
     * Called after a full pass or a resend pass; clearing the list and format makes the next block
     * reply judged on its own.
     */
    private void checkMissingChunks() {
        log("check missing chunks to get blobBlock");
        missingChunks.clear();
        mixFormat = -1;
        step = STEP_GET_BLOB_BLOCK;
        nextAction();
    }

    @Override
    public void onBlobInfoStatus(BlobInfoStatusMessage statusMessage) {
        if (step != STEP_GET_BLOB_INFO) {
            log("not at STEP_GET_BLOB_INFO");
            return;
        }
        notifyOTAProgress(12);
        boolean pushSupported = statusMessage.f();
        boolean pullSupported = statusMessage.e();

        // Both supported or push only gives PUSH, pull only gives PULL; if neither is reported
        // transferMode keeps its current value, which startMeshOTA does not reset.
        if (pullSupported) {
            transferMode = pushSupported ? TransferMode.PUSH : TransferMode.PULL;
        } else if (pushSupported) {
            transferMode = TransferMode.PUSH;
        }
        log("blob info: pushSupported - " + pushSupported + " -- pullSupported: " + pullSupported + ",-- transferMode:" + transferMode);
        int blockSizeLog = statusMessage.c();
        // Block size is 2 raised to the reported log, e.g. a log of 12 gives 4096 bytes.
        int blockSize = (int) Math.pow(2, blockSizeLog);
        int maxBlocks = statusMessage.d();

        // The parser is loaded only here, so the block and chunk calls in later steps rely on this
        // reply; the report holds the same parser object.
        firmwareParser.o(firmwareData, blockSize, maxBlocks);
        meshOTAElkInfo.meshFirmwareParser = firmwareParser;
        step = STEP_BLOB_TRANSFER_START;
        nextAction();
    }

    @Override
    public void onBlobTransferStatus(BlobTransferStatusMessage statusMessage) {
        UpdateStatus status = UpdateStatus.valueOf(statusMessage.c());
        if (step != STEP_BLOB_TRANSFER_START && step != STEP_BLOB_TRANSFER_GET) {
            log("not at STEP_BLOB_TRANSFER_START or STEP_BLOB_TRANSFER_GET");
            return;
        }
        log("【step3】 reponse blob transfer status " + (status == UpdateStatus.SUCCESS ? " success " : " failed(" + status.code + "_" + status.desc));
        // Success moves to the first block start; failure ends the run, with the description
        // naming which request was rejected.
        if (status == UpdateStatus.SUCCESS) {
            notifyOTAProgress(13);
            step = STEP_BLOB_BLOCK_START;
            nextAction();
        } else {
            if (step == STEP_BLOB_TRANSFER_START) {
                notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_FIRMWARE_TRANSFER, "BlobTransferStartMessage response failed(" + status.code + "_" + status.desc + ")");
                return;
            }
            notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_FIRMWARE_TRANSFER, "BlobTransferGetMessage response failed(" + status.code + "_" + status.desc + ")");
        }
    }

    @Override
    public void onMessageFailed(Opcode opcode) {
        // After clear the step is idle, so timeouts belonging to an ended run are only logged and
        // cannot fail it again.
        if (step == STEP_IDLE) {
            MeshLog.logMeshOta("step == STEP_IDLE 不处理 " + opcode.info + "--" + String.format("opcode: %04X", opcode.value) + " response timeout");
            return;
        }
        // Any timeout during an active step ends the run; no step is retried from here.
        notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_FIRMWARE_TRANSFER, opcode.info + "--" + String.format("opcode: %04X", opcode.value) + " response timeout");
    }

    /**
     * Reads the file into firmwareData in one call; on IOException firmwareData is null and false
     * is returned, which startMeshOTA reports as a download failure.
     */
    private boolean readFirmware(String filePath) {
        try {
            InputStream inputStream = new FileInputStream(filePath);
            firmwareData = new byte[inputStream.available()];
            inputStream.read(firmwareData);
            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            firmwareData = null;
            return false;
        }
    }

    /**
     * Decides whether chunks are pushed and whether a finished resend pass triggers another block
     * query; only PUSH does either.
     */
    private TransferMode transferMode = TransferMode.PUSH;

    /**
     * Only for log text; idle and any unlisted value read as unknown.
     */
    private String getStepDesc(int step) {
        switch (step) {
            case STEP_BLOB_TRANSFER_START:
                return "blob-transfer-start";

            case STEP_BLOB_CHUNK_SENDING:
                return "blob-chunk-sending";

            case STEP_BLOB_BLOCK_START:
                return "blob-block-transfer-start";

            case STEP_BLOB_TRANSFER_GET:
                return "blob-transfer-get";

            case STEP_GET_BLOB_INFO:
                return "get-blob-info";

            case STEP_GET_BLOB_BLOCK:
                return "get-blob-block";

            default:
                return "unknown";

        }
    }

    /**
     * Advances the index before sending, because index 0 is sent directly by
     * onGetBlobBlockComplete; this runnable covers index 1 onward.
     */
    private Runnable missingChunkSendingTask = new Runnable() {
        @Override
        public void run() {
            missingChunkIndex++;
            sendMissingChunks();
        }
    };

    /**
     * Re-posted by sendChunks after each chunk, forming the send loop for one block.
     */
    private Runnable chunkSendingTask = new Runnable() {
        @Override
        public void run() {
            sendChunks();
        }
    };

    /**
     * Sends one chunk and re-posts itself after send_packet_speed ms; when m() returns null the
     * pass ends and the block is queried for missing chunks. A stop ends the loop at the next
     * tick.
     */
    private void sendChunks() {
        if (isOtaStoped) {
            log("isOtaStoped not sendChunks...");
            return;
        }

        byte[] chunkData = firmwareParser.m();
        int chunkNumber = firmwareParser.c();
        if (chunkData != null) {
            // one chunk to be sent
            validateUpdatingProgress();
            BlobChunkTransferMessage message = generateChunkTransferMessage(chunkNumber, chunkData);
            //日志量大，每100个打印一次
            if (chunkSendCount % 100 == 0) {
                log("sendChunks chunk transfer msg,block: " + firmwareParser.b() + "," + message);
            }
            chunkSendCount++;
            onTransferMessagePrepared(message);
            // The delay is read per chunk and copied into the report as the run's send speed.
            int delay = send_packet_speed;
            meshOTAElkInfo.sendSpeed = send_packet_speed;
            delayHandler.postDelayed(chunkSendingTask, delay);
        } else {
            log("chunks sent complete at: block -- " + firmwareParser.b() + " chunk -- " + firmwareParser.c());
            // Resetting the counter makes the first chunk of the next pass log again.
            chunkSendCount = 0;
            checkMissingChunks();
        }

    }

    private BlobChunkTransferMessage generateChunkTransferMessage(int number, byte[] data) {
        // Every chunk goes to the distributor address with the default app key index.
        return BlobChunkTransferMessage.R(getDistributorMeshAddress(), getAppKeyIndex(), number, data);
    }

    /**
     * Resends missingChunks[missingChunkIndex] and schedules the next one; after the last, PUSH
     * mode queries the block again, so passes repeat until the distributor reports none missing.
     */
    private void sendMissingChunks() {
        if (isOtaStoped) {
            return;
        }
        if (missingChunkIndex >= missingChunks.size()) {
            // all missing chunks have been sent
            log("all missing chunks sent complete: " + missingChunkIndex);
            if (transferMode == TransferMode.PUSH) {
                checkMissingChunks();
            }
            return;
        }
        int missingNumber = missingChunks.get(missingChunkIndex);
        log("send missing chunk at : " + firmwareParser.b() + " - " + missingNumber);
        byte[] chunkData = firmwareParser.a(missingNumber);
        // A chunk number the parser cannot serve stops this pass without scheduling the next chunk
        // or a recheck.
        if (chunkData == null) {
            log("chunk index overflow when resending chunk: " + missingNumber);
            return;
        }
        // Resends run in the chunk-sending step, so a block status reply arriving meanwhile is
        // dropped.
        step = STEP_BLOB_CHUNK_SENDING;
        onTransferMessagePrepared(generateChunkTransferMessage(missingNumber, chunkData));
        // Removing first keeps at most one resend pending.
        delayHandler.removeCallbacks(missingChunkSendingTask);
        delayHandler.postDelayed(missingChunkSendingTask, send_packet_speed);
    }


    private void onTransferComplete(boolean isSuccess, String desc) {
        log("blob transfer complete: " + isSuccess + " -- " + desc);
        // Step returns to idle before the plan starts, so late timeouts from the transfer are
        // ignored.
        step = STEP_IDLE;
        if (requestParam != null && requestParam.otaCallback != null) {
            if (isSuccess) {
                startMeshOtaPlan();
            } else {
                notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_FIRMWARE_TRANSFER, "onTransferComplete false");
            }
        }
    }

    /**
     * Only PUSH reports chunk progress, and only when q() returns true; h() is passed through
     * formatSendPackageProgress, which clamps and scales it.
     */
    private void validateUpdatingProgress() {
        if (transferMode == TransferMode.PUSH) {
            boolean update = firmwareParser.q();
            if (update) {
                int progress = firmwareParser.h();
                int formatProgress = formatSendPackageProgress(progress);
                notifyOTAProgress(formatProgress);
            }
        }
    }

    /**
     * Sends the request for the current step; replies arrive through the bridge callbacks, which
     * set the next step and call nextAction.
     */
    private final Runnable actionTask = new Runnable() {
        @Override
        public void run() {
            log(String.format("action executing address: " + getStepDesc(step) + " -- %04X", getDistributorMeshAddress()));
            switch (step) {
                case STEP_GET_BLOB_BLOCK:
                    BlobBlockGetMessage getMessage = BlobBlockGetMessage.R(getDistributorMeshAddress(), getAppKeyIndex());
                    log("【checkMissingBlobBlock】 BlobBlockGet param:" + com.garnorex.base.utils.HexUtils.toHex(getMessage.p()));
                    onTransferMessagePrepared(getMessage);
                    break;

                case STEP_BLOB_BLOCK_START:

                    // When k() returns true, l() is called before the block number and chunk size
                    // are read; otherwise no block remains and the transfer is complete.
                    if (firmwareParser.k()) {
                        firmwareParser.l();
                        int blockNumber = firmwareParser.b();
                        int chunkSize = firmwareParser.e();

                        BlobBlockStartMessage blockStartMessage = BlobBlockStartMessage.R(getDistributorMeshAddress(), getAppKeyIndex(), blockNumber, chunkSize);
                        log("【step4】 BlobBlockStart --blockNumber:" + blockNumber + " --chunkSize:" + chunkSize + ",param:" + com.garnorex.base.utils.HexUtils.toHex(blockStartMessage.p()));
                        onTransferMessagePrepared(blockStartMessage);
                    } else {
                        // all chunks sent
                        log("all blocks sent complete at block -- " + firmwareParser.b());
                        onTransferComplete(true, "blob transfer complete");
                    }

                    break;

                case STEP_BLOB_TRANSFER_START:
                    // blobId: shortModelId in the upper bits, version in the lower bits
                    long moduleIdWithVer = requestParam.shortModelId << 32;
                    // Example: version "1.2.3" gives a low part of 0x312 from
                    // getUint16VerWithVerStr, ORed under the shifted model id.
                    long blobId = (moduleIdWithVer | getUint16VerWithVerStr(requestParam.version));
                    log("shortModelId:" + Long.toHexString(requestParam.shortModelId) + ",blobId:" + blobId + "," + Long.toHexString(blobId));
                    int blobSize = firmwareParser.g();
                    int mtuSize = 380;
                    byte blockSizeLog = (byte) MeshUtils.q(firmwareParser.d());
                    BlobTransferStartMessage transferMessage = BlobTransferStartMessage.R(getDistributorMeshAddress(), getAppKeyIndex(), blobId, blobSize, blockSizeLog, mtuSize);
                    transferMessage.S(transferMode);
                    log("【step2】 BlobTransferStart param:" + com.garnorex.base.utils.HexUtils.toHex(transferMessage.p()) + ",transferMode:" + transferMode + ",reverse blobId:" + Long.toHexString(blobId) + ",blockSizeLog:" + blockSizeLog + ",mtuSize:" + mtuSize);
                    onTransferMessagePrepared(transferMessage);
                    break;

                case STEP_BLOB_CHUNK_SENDING:
                    // PULL mode sends nothing here; chunks are pushed only in PUSH mode.
                    if (transferMode == TransferMode.PUSH) {
                        sendChunks();
                    }
                    break;

                case STEP_BLOB_TRANSFER_GET:
                    log("【step3】 BlobTransferGet");
                    final BlobTransferGetMessage transferMessage1 = BlobTransferGetMessage.R(getDistributorMeshAddress(), getAppKeyIndex());
                    onTransferMessagePrepared(transferMessage1);
                    break;
                case STEP_GET_BLOB_INFO:
                    log("【step1】 BlobInfoGet");
                    final BlobInfoGetMessage getInfoMessage = BlobInfoGetMessage.R(getDistributorMeshAddress(), getAppKeyIndex());
                    onTransferMessagePrepared(getInfoMessage);
                    break;
            }
        }
    };


    /**
     * Every outgoing request passes here; a false result from Y1 is only logged, and only for
     * chunks, with no retry or failure raised.
     */
    private void onTransferMessagePrepared(MeshMessage message) {
        message.L(10);
        MeshService.l().b();
        if (!meshController.Y1(message)) {

            if (message instanceof BlobChunkTransferMessage) {
                log("chunk transfer message sent error");
            }
        }
    }


    private int getAppKeyIndex() {
        // Every request in the transfer uses the mesh's default app key index.
        return SIGMesh.getInstance().getMeshInfo().getDefaultAppKeyIndex();
    }


    private void log(String msg) {
        // The thread name is logged because work runs both on the handler thread and on callback
        // threads.
        MeshLog.logMeshOta(TAG + "==>" + msg + ",thread:" + Thread.currentThread().getName());
    }

    /**
     * Returns to idle and cancels every runnable on delayHandler in one call (actions, chunk
     * loops, resend loops, blob-data retries), so nothing from the ended run fires later;
     * requestParam is left as is.
     */
    void clear() {
        log("meshOTA clear");
        step = STEP_IDLE;
        isOtaDistributoring = false;
        delayHandler.removeCallbacksAndMessages(null);

        MeshService.l().x(true);
        AutoConnectParameters autoConnectParameters = new AutoConnectParameters();
        autoConnectParameters.b = false;
        MeshService.l().a(autoConnectParameters);
    }

    private void nextAction() {
        // Nothing is scheduled once the run is cleared or stopped, so a late reply cannot restart
        // it.
        if (!isOtaDistributoring || isOtaStoped()) {
            log("已停止ota,isOtaDistributoring?" + isOtaDistributoring + ",isOtaStoped:" + isOtaStoped());
            return;
        }
        // Removing before posting keeps at most one pending action; the 0 ms post runs it on the
        // handler thread after the current callback returns.
        delayHandler.removeCallbacks(actionTask);
        delayHandler.postDelayed(actionTask, 0);
    }

    /*************************************************************************************
        ble状态回调
     *************************************************************************************/
    @Override
    public void performed(Event event) {
        if (event.getType().equals("com.telink.ble.com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            //主节点断开连接
            MeshLog.logMeshOta("收到主节点断开连接,当前app正在ota分发数据?" + isOtaDistributoring);
            // During distribution a disconnect fails the run at once.
            if (isOtaDistributoring) {
                MeshLog.logMeshOta("meshOta过程中(分发阶段)，主节点断开了连接,otaManager clear");
                notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_BLE_DISCONNECTED, "ble disconnected");
            } else if (meshOtaPlanSuccessTime > 0 && getRequestParam() != null && getRequestParam().otaMacs != null) {
                long duration = System.currentTimeMillis() - meshOtaPlanSuccessTime;
                boolean isWithin20Seconds = duration <= 20 * 1000;
                boolean hasMultipleDevices = getRequestParam().otaMacs.size() > 1;
                MeshLog.logMeshOta("meshOta分发完成后，主节点断开连接, timeSincePlanSuccess: " + duration + "ms, isWithin20Seconds: " + isWithin20Seconds + ", otaMacs.size: " + getRequestParam().otaMacs.size() + ", hasMultipleDevices: " + hasMultipleDevices);
                // Example: a drop 15000 ms after plan success with three targets fails them all;
                // with one target, or after 25000 ms, it is only logged.
                if (isWithin20Seconds && hasMultipleDevices) {
                    MeshLog.logMeshOta("startMeshOtaPlan成功后20s内断开连接且otaMacs数量>1，通知OTA失败");
                    notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_BLE_DISCONNECTED, "ble disconnected");
                    // Zeroing the time keeps a second disconnect from failing the run again.
                    meshOtaPlanSuccessTime = 0;
                }
            }
        }
    }

    public int getDistributorMeshAddress() {
        // 0 when no request is held, e.g. after a failure.
        return requestParam != null ? requestParam.getDistributorMeshAddress() : 0;
    }

    public boolean isOtaDistributoring() {
        return isOtaDistributoring;
    }

    public void startMeshOTA(final MeshOtaRequestParam param) {
        //开始ota过程
        log("startMeshOTA");
        // lastProgress is reset so this run's first progress is reported even if lower than the
        // last run's.
        lastProgress = -1;
        isOtaDistributoring = true;
        isOtaStoped = false;
        requestParam = param;
        meshOTAElkInfo = new MeshOTAElkInfo();
        meshOTAElkInfo.meshOtaRequestParam = param;
        // Checked once the request is kept, since notifyOTAFail reports to its targets.
        if (!LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
            //directly connected node needs to support meshExtendBC
            notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_LONG_BROADCAST_NOT_SUPPORTED, "当前直连节点不支持Mesh长广播,无法meshota");
            return;
        }
        // Download, distributor choice and blob start all continue from the listener callbacks
        // below.
        startDownloadFireware(param.url, new DownloadListener() {
            @Override
            public void onStart() {
                log("start DownloadFireware");

            }

            @Override
            public void onFinish(String localPath) {
                // A stop during download ends the run here without reading the file.
                if (isOtaStoped()) {
                    return;
                }
                log("download onFinish:" + localPath);
                File f = new File(localPath);
                long size = f.length();
                param.otaFirewareSize = size;
                // Must precede the address check below, which reads the distributor chosen here; a
                // 0 address fails the run with the stored reason or a default one.
                param.initDistributorMeshAddress();
                if (param.distributorIsDirectDevice) {//直连节点作为分发器
                    send_packet_speed = 80;
                    log("直连设备作为分发器，发包速度80");
                } else {//非直连节点作为分发器
                    send_packet_speed = 200;
                    log("非直连设备作为分发器，发包速度200");
                }
                // A nonzero meshOTASpeed preference overrides the delay chosen above.
                int mockSpeed = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "meshOTASpeed", 0);
                if (mockSpeed != 0) {
                    send_packet_speed = mockSpeed;
                    log("设置了mock 发送速度修改为:" + mockSpeed);
                }
                if (readFirmware(localPath)) {
                    log("otaFirewareSize:" + param.otaFirewareSize);
                    int distributorMeshAddress = getDistributorMeshAddress();
                    if (distributorMeshAddress == 0) {
                        notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_LONG_BROADCAST_NOT_SUPPORTED, TextUtils.isEmpty(param.initDistributorFailedReason) ? "未找到合适的设备作为分发器" : param.initDistributorFailedReason);
                        return;
                    }
                    log("step1 startBlobData");
                    MeshService.l().x(false);
                    // Runs on this callback's thread; the first distributor request is sent from
                    // its success callback.
                    startMeshOtaBlobDataTask.run();
                } else {
                    notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_FIRMWARE_DOWNLOAD, "readFirmware failed:" + localPath);
                }
            }

            @Override
            public void onProgress(int progress) {
                // Download 0..100 maps to overall 0..10: e.g. 55 becomes round(5.5) = 6.
                int shouldProgress = Math.max(0, Math.min(10, Math.round(progress / 10.0f)));
                notifyOTAProgress(shouldProgress);
            }

            @Override
            public void onFailure(String msg) {
                notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_FIRMWARE_DOWNLOAD, "downloadFirmware failed-exception-" + msg);
            }
        });
    }

    //download  firmware
    private void startDownloadFireware(String url, DownloadListener listener) {
        // retryWhen hands download errors to UpdateRetryStrategy with a 500 ms delay; an error it
        // passes on reaches the second consumer and onFailure.
        UpdateRetryStrategy updateRetryStrategy = new UpdateRetryStrategy();
        updateRetryStrategy.setRetryDelayMillis(500);//重试间隔500ms
        ((OtaTask) HttpManager.getInstance().create(OtaTask.class)).downloadFile(url).subscribeOn(RequestScheduler.SCHEDULER).observeOn(RequestScheduler.SCHEDULER)
                .retryWhen(updateRetryStrategy)
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody body) throws Exception {
                        // The image is saved under the same file name in the app's files directory
                        // on every run.
                        File file = new File(AppContextHolder.getContext().getFilesDir(), "img.lib");

                        //在文件保存前调用stopScan
                        SIGMesh.getInstance().stopScan("OtaCtrl", false);

                        FileSystem.d(body, file, listener);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        listener.onFailure("mesh ota download upgrade package err:" + throwable.toString());
                    }
                });
    }

    public MeshOtaRequestParam getRequestParam() {
        return requestParam;
    }

    public long getUint16VerWithVerStr(String ver) {
        // Null or empty gives 0; one or two parts are padded with "0", parts past the third are
        // ignored, and a non-numeric part throws NumberFormatException.
        if (ver == null || ver.isEmpty()) {
            return 0;
        }
        String[] split = ver.split("\\.");
        if (split.length < 3 && split.length > 0) {
            log("版本号不足3位，补充0");
            String[] newSplit = new String[3];
            System.arraycopy(split, 0, newSplit, 0, split.length);
            for (int i = split.length; i < 3; i++) {
                newSplit[i] = "0";
            }
            split = newSplit;
        }
        int ver1 = Integer.parseInt(split[0]);
        int ver2 = Integer.parseInt(split[1]);
        int ver3 = Integer.parseInt(split[2]);

        // Shifts bind tighter than |, so this is (ver1<<4)|(ver3<<8)|ver2. Example: "1.2.3" gives
        // 16|768|2 = 786 (0x312); "1.2" pads to 1.2.0 and gives 18 (0x12).
        long versionValue = ver1 << 4 | ver3 << 8 | ver2;
        log("ver3:" + ver3 + ",versionValue:" + versionValue + ",hex:" + Long.toHexString(versionValue));
        return versionValue;
    }

    public void stopMeshOtaPlan(String otaElmRecord, long meshOtaElmRecordId, MeshCustomcmdCallback customcmdCallback) {
        log("stopMeshOtaPlan..meshOTAElkInfo:" + meshOTAElkInfo);
        // The stop flag is set before clear so callbacks still in flight see it and skip sending
        // or reporting.
        isOtaStoped = true;
        clear();

        // requestParam is still set after clear, so the stop request reaches the same distributor
        // address.
        SIGMesh.getInstance().stopMeshOtaPlan(getDistributorMeshAddress(), otaElmRecord, meshOtaElmRecordId, customcmdCallback);
        notifyOTAStop();
        log("notifyOTAStop...");
        meshOTAElkInfo.failReason = "手动中止ota";
        meshOTAElkInfo.setFailed();
        log("meshOtaAppToDistributorReporter stop...");
        MeshOTAReporter.meshOtaAppToDistributorReporter(meshOTAElkInfo);
    }

    private long meshOtaPlanSuccessTime = 0;//记录mesh-ota-plan成功的时间戳(策略为,断开连接20s之内且otaMacs数量>1,触发ota失败)
    public void startMeshOtaPlan() {
        SIGMesh.getInstance().startMeshOtaPlan(getDistributorMeshAddress(), requestParam, new MeshCustomcmdCallback() {
            @Override
            public void onFail(int code, String desc, Object o) {
                MeshOTAStartBlobErrorCode error = MeshOTAStartBlobErrorCode.getError(code);
                notifyOTAFail(MeshOTAResponseJsErrorCode.ERROR_VERIFY_FAILED, "startMeshOtaPlan fail:" + error.desc + "(" + error.code + ")-data:" + o);
            }

            @Override
            public void onSuccess(Object response) {
                log("startMeshOtaPlan success");
                // Same condition as formatSendPackageProgress, so success jumps to the top of that
                // mapping: 99 or 50.
                if (requestParam.otaMacs.size() == 1 && requestParam.distributorIsDirectDevice && requestParam.distributorIsTargetDevice) {//可以同时升级
                    //单个且是直连设备作为分发器,可以同时升级
                    notifyOTAProgress(99);
                } else {
                    notifyOTAProgress(50);
                }
                // Success is reported once for the whole request, not per MAC as progress and
                // failure are.
                requestParam.otaCallback.onSuccess("");
                meshOTAElkInfo.appToDistributorDuration = System.currentTimeMillis() - requestParam.startTime;
                requestParam.appToDistributorSuccessTime = System.currentTimeMillis();
                MeshOTAReporter.meshOtaAppToDistributorReporter(meshOTAElkInfo);
                meshOtaPlanSuccessTime = System.currentTimeMillis();
                // clear leaves requestParam, so performed can still judge a later disconnect
                // against its MAC list.
                clear();
            }
        });
    }
}
