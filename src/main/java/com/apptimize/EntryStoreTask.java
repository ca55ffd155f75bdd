package com.apptimize;

class EntryStoreTask extends Task {

    final PostManager this$1;
    final RequestBuilder val$entryToAddBuilder;
    final EntryStore val$entryStoreFlushing;
    private static final String storeKey;

    // Decodes the XOR-obfuscated string at class load.
    static {
        char[] c = "".toCharArray();
        for (int i=0; c.length > i; i++) {
          switch (i % 5) {
            case 0 : c[i] = (char) (c[i] ^ 115); break;
            case 1 : c[i] = (char) (c[i] ^ 120); break;
            case 2 : c[i] = (char) (c[i] ^ 18); break;
            case 3 : c[i] = (char) (c[i] ^ 98); break;
            default: c[i] = (char) (c[i] ^ 44); break;
          }
        }
        storeKey = new String(c).intern();
    }

    EntryStoreTask(PostManager postmanager, RequestBuilder requestbuilder, EntryStore entrystore) {
        super();
        this$1 = postmanager;
        val$entryToAddBuilder = requestbuilder;
        val$entryStoreFlushing = entrystore;
    }

    @Override
    public void run() {
        if(this$1.owner.env.getListener().isEnabled())
        {
            PostManager.checkThread(this$1);
            this$1.addEntry(val$entryToAddBuilder);
            if(!DebugFlags.enabled)
                return;
        }
        this$1.owner.store.append(storeKey, val$entryToAddBuilder, val$entryStoreFlushing);
    }
}
