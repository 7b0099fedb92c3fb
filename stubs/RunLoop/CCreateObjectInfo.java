// Stand-in for Clickteam Fusion's Android runtime (not part of this project): an object's
// creation info.
package RunLoop;

public class CCreateObjectInfo
{
}
