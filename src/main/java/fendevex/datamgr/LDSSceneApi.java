package fendevex.datamgr;

/**
 * Cloud calls for mesh scenes. The service keeps one, but the scene actions only edit the mesh
 * and none of them calls the cloud yet.
 */
public class LDSSceneApi {
}
