/*
 * Links one shared VideoModel to a decoder and a view and exposes both through IVideoTask.
 * Incoming short arrays go to the decoder, and the view is registered as a listener on the model,
 * so the view can hear the model's dirty-region and property events. Bitmap, decimation and
 * video-size calls go to the view, and shading calls go to the decoder. Color-model and reset
 * calls go straight to the model.
 */
package rmc.gui.advc.videotask;

import java.awt.Dimension;
import java.awt.Image;
import java.util.EventListener;

import javax.swing.JPanel;

import rmc.gui.advc.vkvmCommandControl;

public class VideoTask implements IVideoTask {

        private IDecoder m_decoder;
        private IView m_view;
        /**
         * The single model that both the decoder and the view are built on. It is created as a
         * field initializer, so it already exists when the constructor passes it to them.
         */
        private VideoModel m_model = new VideoModel();

        public VideoTask()
        {
                m_decoder = new DVCDecoder(m_model);
                m_view = new VideoImageView(m_model);
                // The cast needs the view's runtime type to be an EventListener. The model only
                // calls it for the listener interfaces it actually implements.
                m_model.addModelListener((EventListener) m_view);
        }

        @Override
        public void setCmdCtrl(vkvmCommandControl cmdCtrl)
        {
                m_decoder.setCmdCtrl(cmdCtrl);
        }

        @Override
        public void addModelListener(EventListener l)
        {
                m_model.addModelListener(l);
        }

        @Override
        public void handleData(short[] saData) throws VideoException
        {
                // Any VideoException from the decoder passes straight through to the caller.
                m_decoder.doDecompress(saData);
        }

        @Override
        public JPanel getView()
        {
                return m_view.getKind();
        }

        @Override
        public Dimension getBitmapSize()
        {
                return m_view.getBitmapSize();
        }

        @Override
        public void setBitmapSize(Dimension dim)
        {
                m_view.setBitmapSize(dim);
        }

        @Override
        public void setBitmapSize(int w, int h)
        {
                m_view.setBitmapSize(w, h);
        }

        @Override
        public int getBitmapHeight()
        {
                return m_view.getBitmapHeight();
        }

        @Override
        public void setBitmapHeight(int height)
        {
                m_view.setBitmapHeight(height);
        }

        @Override
        public int getBitmapWidth()
        {
                return m_view.getBitmapWidth();
        }

        @Override
        public void setBitmapWidth(int width)
        {
                m_view.setBitmapWidth(width);
        }

        @Override
        public void setDecimation(int factor)
        {
                m_view.setDecimation(factor);
        }

        @Override
        public void setVideoSize(int w, int h)
        {
                m_view.setPixelArraySize(w, h);
        }

        @Override
        public void setShadingMode(boolean mode)
        {
                m_decoder.setShadingMode(mode);
        }

        @Override
        public void toggleShadingMode()
        {
                // Reads the decoder's current flag and writes back its negation.
                m_decoder.setShadingMode(!m_decoder.getShadingMode());
        }

        @Override
        public boolean getShadingMode()
        {
                return m_decoder.getShadingMode();
        }

        @Override
        public void setIndexColorModel(IIndexColorModel colorModel)
        {
                m_model.setIndexColorModel(colorModel);
        }

        @Override
        public void initView(int screenStartX, int screenStartY, int screenWidth, int screenHeight,
                        int videoWidth, int videoHeight, int decimationFactor)
        {
                m_view.initView(screenStartX, screenStartY, screenWidth, screenHeight, videoWidth, videoHeight, decimationFactor);

                // Clear the model array and mark the whole array as dirty.
                this.reset();
        }

        @Override
        public Image getViewImage()
        {
                return m_view.getViewImage();
        }

        @Override
        public void setInvokeLaterSleepTime(int delay)
        {
                m_view.setInvokeLaterSleepTime(delay);
        }

        @Override
        public void shutDown()
        {
                m_decoder.shutDown();
                m_view.shutDown();
        }

        @Override
        public void reset()
        {
                // Fills the model with white, marks it dirty and notifies its dirty-region
                // listeners.
                m_model.reset();
        }

}
