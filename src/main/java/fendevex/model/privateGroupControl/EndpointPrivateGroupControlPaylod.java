/*
 * Builds one payload that carries a separate command for each endpoint in the constructor's list.
 * Each endpoint's hex data is decoded and framed as 0x01, the endpoint number, then the decoded
 * bytes. The frames are joined in list order.
 */
package fendevex.model.privateGroupControl;

import com.garnorex.base.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

import fendevex.ctrl.EndPointAttributeValue;

public class EndpointPrivateGroupControlPaylod implements BasePrivateGroupControlPayload {
    private List<EndPointAttributeValue> endPointAttributeValues;

    public EndpointPrivateGroupControlPaylod(List<EndPointAttributeValue> endPointAttributeValues) {
        this.endPointAttributeValues = endPointAttributeValues;
    }

    @Override
    public List<EndPointAttributeValue> getEndpoints() {
        return endPointAttributeValues;
    }

    @Override
    public byte[] getPayload() {
        // The first pass frames each endpoint and sums the lengths so the result is allocated
        // once. For endpoint 2 with decoded bytes 0A 01, the frame is 01 02 0A 01.
        List<byte[]> listPayload = new ArrayList<>();
        int length = 0;
        for(int i = 0;i<getEndpoints().size();i++){
            EndPointAttributeValue endPointAttributeValue = getEndpoints().get(i);
            byte[] bs = HexUtils.hexToBytes(endPointAttributeValue.getPrivateControlProtoalHexData());
            byte[] overlordApplicationLayerInformationData = new byte[bs.length + 2];
            overlordApplicationLayerInformationData[0] = 0x01;
            // The cast keeps only the low 8 bits of the endpoint number.
            overlordApplicationLayerInformationData[1] = (byte)endPointAttributeValue.endpoint;
            System.arraycopy(bs,0,overlordApplicationLayerInformationData,2,bs.length);
            listPayload.add(overlordApplicationLayerInformationData);
            length +=overlordApplicationLayerInformationData.length;
        }
        // The second pass copies the frames back to back, so an empty list yields an empty array.
        byte[] countData = new byte[length];
        int countLength = 0;
        for(int i = 0;i<listPayload.size();i++){
            byte[] bs = listPayload.get(i);
            System.arraycopy(bs,0,countData,countLength,bs.length);
            countLength +=bs.length;
        }
        return countData;
    }

    /**
     * Returns a fixed 0, which getPayload does not place in the bytes.
     */
    @Override
    public byte getCmdId() {
        return 0;
    }
}
