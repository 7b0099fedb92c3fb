// Stand-in for Clickteam Fusion's Android runtime (not part of this project): a condition
// of an extension.
package Conditions;

public class CCndExtension
{
}
