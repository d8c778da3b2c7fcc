/* Stand-in for the game engine shell: the events that the game calls out of the shell. */
package com.gardenia.shell.listener;

public enum ToCallShell {
    CreateRole, UpgradeLvl, ConsumeGold, AddGold, AddItem, UseItem, StartInstance, FinishInstance,
    OpenUserCenter, OpenBBS
}
