package com.obmerex.collect.upload;

import java.util.ArrayList;

/**
 * Pairs a View that receives upload results with a Presenter, which CSUploadHelper implements.
 */
public interface CSUploadContract {
    /**
     * view
     */
    public interface View {
        /**
         * Given the whole list each time one file in it succeeds.
         */
        void onUploadResult(ArrayList<UploadAccessory1> uploadResultList);

        /**
         * Given the single file after its upload succeeds.
         */
        void onUploadResult(UploadAccessory1 uploadData);

        /**
         * @param errhint message
         */
        void onUploadFailed(String errhint);
    }

    public interface Presenter {

    }

}
