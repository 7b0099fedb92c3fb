// Stand-in for Clickteam Fusion's Android runtime (not part of this project): the run loop.
package RunLoop;

public class CRun
{
}
