package welvilio.com.welvilio.agent.android.harvest.crash;

/**
 * The kinds of user action in the crash trail.
 */
public enum ActionType
{
  Clicked, ItemClicked, ItemSelected, MenuItemClick, OptionsItemSelected, PageSelected
}
