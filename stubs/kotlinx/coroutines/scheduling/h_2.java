// Stand-in for an obfuscated coroutine scheduling item (stubs/): SwitchTask case 12 only passes it on, so it has no members.
package kotlinx.coroutines.scheduling;

public class h_2 {
}
