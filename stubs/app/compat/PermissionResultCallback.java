// Stand-in for an outside permission-result callback (stubs/): only the member SwitchTask case 8 uses.
package app.compat;

public interface PermissionResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
