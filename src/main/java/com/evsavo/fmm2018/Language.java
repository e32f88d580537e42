/*
 * Keeps one shared record of which of seven display languages the app uses, and hands out message
 * text in that language. A caller gets the single object through get_instance, passes a locale
 * string to set_language (or forces Chinese with set_language_as_chinese), and then asks
 * get_translation for a message by its number. set_language maps the locale by its prefix onto the
 * LANGUAGE enum and stores the result in device_language, which get_language and get_translation
 * read back. The messages live in one flat array grouped by message number, seven entries per
 * group in enum order, so a lookup is plain arithmetic. Until a language is set, the default
 * ENGLISH is used.
 */
package com.evsavo.fmm2018;

import android.util.Log;

/**
 * Simple class for determining and containing the device language
 */

public class Language {

    /**
     * Lists the languages in the same order as the entries inside each group of
     * translation_strings. The switch in get_translation adds 0 for ENGLISH through 6 for
     * CHINESE_SIMPLIFIED, which matches each constant's position here. Adding, removing or
     * reordering a constant needs the same change in every group of the array, in that switch and
     * in NUM_LANGUAGES. Otherwise lookups land on another language's text or on another message.
     */
    public enum LANGUAGE
    {
        /**
         * Offset 0 within each group. set_language also falls back to this value for any non-null
         * locale it does not recognise, including the empty string.
         */
        ENGLISH,
        /**
         * Offset 1; chosen for any locale starting with fr.
         */
        FRENCH,
        /**
         * Offset 2; chosen for any locale starting with it.
         */
        ITALIAN,
        /**
         * Offset 3; chosen for any locale starting with es.
         */
        SPANISH,
        /**
         * Offset 4. This is the only constant that set_language selects by exact equality (ko_KR)
         * rather than by a two-letter prefix.
         */
        KOREAN,
        /**
         * Offset 5; chosen for any locale starting with tr.
         */
        TURKISH,
        /**
         * Offset 6, the last entry of each group. set_language picks it for every locale beginning
         * with zh, whatever region follows, and set_language_as_chinese forces it.
         */
        CHINESE_SIMPLIFIED
    }


    // Tag for logging
    private static final String                 APP_TAG = "EvsaVo";

    // Singleton
    private static Language instance = null;
    /**
     * Private, so outside code must go through get_instance. This keeps device_language and
     * display_debug as one state shared by every caller.
     */
    private Language() {}
    /**
     * Creates the instance lazily on the first call and returns the same object afterwards. The
     * method is synchronized on the class, so two threads calling it at once cannot both see null
     * and build two instances. A newly built instance starts with ENGLISH and with debug logging
     * off.
     */
    public static synchronized Language get_instance()
    {
        // The null test and the assignment both run while the class lock is held, so together they
        // act as one step.
        if( instance == null )
            instance = new Language();
        // Every call after the first returns this same object, so a change such as switching
        // display_debug on is seen by all callers.
        return instance;
    }

    // Debug output
    public boolean              display_debug = false;

    // Cache Language
    LANGUAGE device_language = LANGUAGE.ENGLISH;

    // Translation Strings
    public int                  NUM_LANGUAGES = 7;

    /**
     * Flat table of message text. Message n occupies entries n*7 through n*7+6, in the order
     * English, French, Italian, Spanish, Korean, Turkish, Chinese Simplified, which matches the
     * LANGUAGE enum. With 46 messages (#0 to #45) it holds 322 strings, at indices 0 to 321. A new
     * message must be appended as a full group of seven and MAX_TRANSLATION_STRINGS raised, or
     * get_translation treats it as out of range. Group #39 holds a %1$s placeholder that
     * get_translation returns unformatted, so callers fill it with String.format. Groups #12 and
     * #14 carry identical text in every language.
     */
    String[] translation_strings = {
        // #0 English
        "The device does not have enough free space available at present for Football Manager Mobile to fully install",
        // #0 French
        "L'appareil ne dispose pas de suffisamment d'espace pour l'installation complète de Football Manager Mobile",
        // #0 Italian
        "Il dispositivo non contiene spazio a sufficienza per installare completamente Football Manager Mobile",
        // #0 Spanish
        "El dispositivo no tiene la memoria libre suficiente en este momento para instalar Football Manager Mobile correctamente",
        // #0 Korean
        "현재 이 장치에는 풋볼 매니저 모바일을 완전히 설치하기에 충분한 여유 공간이 없습니다",
        // #0 Turkish
        "Football Manager Mobile'ın tam olarak yüklenmesi için şu an cihazda yeterince boş alan yok",
        // #0 Chinese Simplified
        "设备空间不足，无法完整安装足球经理移动版",

        // #1 English
        "A mounted storage device is required to install the Football Manager Mobile data",
        // #1 French
        "Un périphérique de stockage externe est nécessaire à l'installation des données de Football Manager Mobile",
        // #1 Italian
        "Per installare i dati di Football Manager Mobile c'è bisogno di una periferica di memorizzazione",
        // #1 Spanish
        "Se necesita un dispositivo de almacenamiento montado para instalar los datos de Football Manager Mobile.",
        // #1 Korean
        "풋볼 매니저 모바일 데이터를 설치하려면 탑재된 저장 장치가 필요합니다",
        // #1 Turkish
        "Football Manager Mobile verilerini yüklemek için takılı bir depolama cihazı gerekli",
        // #1 Chinese Simplified
        "需要挂载储存设备才可安装足球经理移动版数据",
        
        // #2 English
        "Confirm Data Download",
        // #2 French
        "Confirmer le téléchargement des données",
        // #2 Italian
        "Conferma download dei dati",
        // #2 Spanish
        "Confirmar descarga de datos",
        // #2 Korean
        "데이터 다운로드 확인",
        // #2 Turkish
        "Veri İndirmeyi Onayla",
        // #2 Chinese Simplified
        "确认数据下载",
        
        // #3 English
        "In order to run Football Manager Mobile the game needs to fetch the latest skin data from our servers. Note that your device currently does not have enough free space to allow player pictures to install - please confirm it is OK to download basic skin data:",
        // #3 French
        "Afin de lancer Football Manager Mobile, le jeu doit récupérer les dernières données de nos serveurs. Remarque : votre appareil n'a pas d'espace suffisant pour permettre l'installation des images de joueurs. Veuillez confirmer si vous voulez télécharger les données d'apparence de base :",
        // #3 Italian
        "Per avviare Football Manager Mobile, il gioco deve poter recuperare i dati più recenti dai nostri server. Il tuo dispositivo non ha abbastanza spazio libero per poter installare le immagini dei giocatori. Confermare il download delle skin di base?",
        // #3 Spanish
        "Para poder iniciar Football Manager Mobile, el juego necesita recopilar los últimos datos de nuestros servidores. Ten en cuenta que tu dispositivo no tiene espacio libre suficiente para instalar imágenes de jugador. Confirma que estás de acuerdo con la descarga de datos de la apariencia básica:",
        // #3 Korean
        "풋볼 매니저 모바일 게임을 실행하려면 서버에서 최신 스킨 데이터를 가져와야 합니다. 현재 이 장치에는 선수 사진을 설치하기 위한 여유 공간이 부족합니다. 기본 스킨 데이터 다운로드로 괜찮은지 확인해 주십시오:",
        // #3 Turkish
        "Football Manager Mobile'ın çalışabilmesi için oyunun sunucularımızdan en yeni tema verilerini getirmesi gerekiyor. Cihazınızda şu an oyuncu resimlerinin yüklenmesine yetecek kadar boş alan bulunmuyor. Lütfen temel tema verilerini indirmenin uygun olduğunu onaylayın.",
        // #3 Chinese Simplified
        "为确保正常运行足球经理移动版，游戏需要从服务器获取最新外观数据。您目前设备空间不足，无法安装球员图片。请确认是否可以下载基础外观数据：",
        
        // #4 English
        "Football Manager Mobile downloader",
        // #4 French
        "Téléchargeur Football Manager Mobile",
        // #4 Italian
        "Procedura di download di Football Manager Mobile",
        // #4 Spanish
        "Descargador de Football Manager Mobile",
        // #4 Korean
        "풋볼 매니저 모바일 다운로더",
        // #4 Turkish
        "Football Manager Mobile indiricisi",
        // #4 Chinese Simplified
        "足球经理移动版下载器",
        
        // #5 English
        "A problem was encountered while downloading the data, please relaunch the application and try again.",
        // #5 French
        "Une erreur est survenue pendant le téléchargement des données, veuillez relancer l'application et réessayer.",
        // #5 Italian
        "Si è verificato un problema durante il download dei dati. Riavvia l'applicazione e riprova.",
        // #5 Spanish
        "Se ha producido un problema al descargar los datos. Vuelve a ejecutar la aplicación e inténtalo de nuevo.",
        // #5 Korean
        "데이터를 다운로드하는 과정에서 문제가 발생했습니다. 애플리케이션을 재실행하고 다시 시도하십시오.",
        // #5 Turkish
        "Veriler indirilirken bir sorunla karşılaşıldı, lütfen uygulamayı yeniden başlatıp tekrar deneyin.",
        // #5 Chinese Simplified
        "下载数据出现问题，请重启应用再次尝试。",
        
        // #6 English
        "Download Error",
        // #6 French
        "Erreur de téléchargement",
        // #6 Italian
        "Errore durante il download",
        // #6 Spanish
        "Error al descargar",
        // #6 Korean
        "다운로드 오류",
        // #6 Turkish
        "İndirme Hatası",
        // #6 Chinese Simplified
        "下载错误",
        
        // #7 English
        "An error occurred while trying to download the data, please check your connection and indicate if you wish to try again?",
        // #7 French
        "Une erreur est survenue pendant le téléchargement des données. Veuillez vérifer votre connexion et indiquer si vous désirer réessayer.",
        // #7 Italian
        "Si è verificato un errore durante il download dei dati. Controllare lo stato della connessione. Riprovare?",
        // #7 Spanish
        "Se ha producido un error al intentar descargar los datos; comprueba tu conexión e indica si deseas intentarlo de nuevo.",
        // #7 Korean
        "데이터를 다운로드하려는 과정에서 오류가 발생했습니다. 연결 상태를 확인하고 다시 시도하시겠습니까?",
        // #7 Turkish
        "Verileri indirmeye çalışırken bir hata oluştu, lütfen bağlantınızı kontrol edin ve tekrar denemek isteyip istemediğiniz belirtin.",
        // #7 Chinese Simplified
        "下载数据出现错误，请查看网络连接并确认是否重试？",
        
        // #8 English
        "Downloading Football Manager Mobile Data",
        // #8 French
        "Téléchargement des données de Football Manager Mobile",
        // #8 Italian
        "Download dei dati di Football Manager Mobile",
        // #8 Spanish
        "Descarga de datos de Football Manager Mobile",
        // #8 Korean
        "풋볼 매니저 모바일 데이터 다운로드 중",
        // #8 Turkish
        "Football Manager Mobile Verileri İndiriliyor",
        // #8 Chinese Simplified
        "足球经理移动版数据下载中",
        
        // #9 English
        "Installing Game Data",
        // #9 French
        "Installation des données de Football Manager Mobile",
        // #9 Italian
        "Installazione dei dati di gioco",
        // #9 Spanish
        "Instalación de datos de juego",
        // #9 Korean
        "게임 데이터 설치 중",
        // #9 Turkish
        "Oyun Verileri Yükleniyor",
        // #9 Chinese Simplified
        "游戏数据安装中",
        
        // #10 English
        "Please wait - unzipping latest skin data to SD Card, this will only happen once but might take a while.",
        // #10 French
        "Veuillez patienter. Décompression des dernières données de jeu sur la carte SD en cours. Cela n'arrivera qu'une fois mais peut demander du temps.",
        // #10 Italian
        "Attendere... Estrazione dei dati di gioco più recenti sulla scheda SD. Questa azione si verifica una volta sola ma potrebbe richiedere qualche minuto.",
        // #10 Spanish
        "Espera: descomprimiendo los últimos datos de juego a la tarjeta SD; esto solo ocurre una vez, pero puede llevar un rato.",
        // #10 Korean
        "잠시만 기다리십시오. SD 카드에 최신 스킨 데이터 압축을 풀고 있습니다. 이 작업은 한 번만 수행되지만 시간이 좀 걸립니다.",
        // #10 Turkish
        "Lütfen bekleyin. En yeni tema verileri SD karta çıkarılıyor, bu işlem sadece bir kez gerçekleşecek fakat biraz zaman alabilir.",
        // #10 Chinese Simplified
        "请稍等 - 正在将最新外观数据解压到SD卡。只需解压一次，但是需要等待一段时间。",
        
        // #11 English
        "FMM 2018 unable to start",
        // #11 French
        "FMM 2018 impossible de démarrer",
        // #11 Italian
        "Impossibile avviare FMM 2018",
        // #11 Spanish
        "Imposible iniciar FMM 2018",
        // #11 Korean
        "FMM 2018을 시작할 수 없습니다",
        // #11 Turkish
        "FMM 2018 başlatılamıyor",
        // #11 Chinese Simplified
        "足球经理移动版2018无法启动",
        
        // #12 English
        "Common reasons for this are:\n(1) Data was corrupted during download or install - please see the Football Manager Mobile FAQ on the Sports Interactive website for steps to rectify.\n(2) Device is being used as storage medium for a personal computer.\n(3) Not enough space on device.",
        // #12 French
        "Les raisons communes pour ceci sont : \n(1) Les données se sont corrompues durant le téléchargement ou l'installation. Veuillez consulter la FAQ de Football Manager Mobile sur le site de Sports Interactive pour connaître la marche à suivre.\n(2) L'appareil est en cours d'utilisation comme périphérique de stockage pour un ordinateur personnel.\n(3) L'appareil ne dispose pas d'espace suffisant.",
        // #12 Italian
        "Può essere causato da:\n(1) Dati danneggiati durante il download o l'installazione - consulta la sezione delle domande più frequenti di Football Manager Mobile sul sito di Sports Interactive per riprovare.\n(2) Il dispositivo è impiegato come periferica di memoria per il PC.\n(3) Spazio libero sul dispositivo insufficiente.",
        // #12 Spanish
        "Las causas habituales son:\n(1) los datos se han dañado durante la descarga o la instalación; consulta la sección de preguntas frecuentes de Football Manager Mobile, en el sitio web de Sports Interactive, para saber cómo solucionarlo.\n(2) Usas tu dispositivo como medio de almacenamiento de un ordenador personal.\n(3) No hay espacio suficiente en el dispositivo.",
        // #12 Korean
        "이 문제의 흔한 원인:\n(1)다운로드나 설치 중에 데이터가 손상됨. - Sports Interactive 웹사이트의 풋볼 매니저 모바일 FAQ에서 해결 방법을 확인하십시오.\n(2)장치가 PC의 저장 매체로 이용되고 있음.\n(3)장치에 여유 공간이 부족함.",
        // #12 Turkish
        "Bunun yaygın nedenleri:\n(1) Veriler indirme veya yükleme sırasında bozulmuş olabilir. Düzeltme adımları için lütfen Sports Interactive web sitesindeki Football Manager Mobile SSS bölümüne bakın.\n(2) Cihaz, bir bilgisayar için depolama ortamı olarak kullanılıyor olabilir.\n(3) Cihazda yeterince yer bulunmuyor olabilir.",
        // #12 Chinese Simplified
        "常见原因如下： \n(1)在下载或安装过程中数据损坏。请浏览Sports Interactive网站中的足球经理移动版问答解疑区查看修改步骤。 \n(2)该设备被当成个人电脑的储存工具。 \n(3)设备空间不足。",
        
        // #13 English
        "FMM 2018 unable to install",
        // #13 French
        "FMM 2018 impossible d'installer",
        // #13 Italian
        "Impossibile installare FMM 2018",
        // #13 Spanish
        "Imposible instalar FMM 2018",
        // #13 Korean
        "FMM 2018을 설치할 수 없습니다",
        // #13 Turkish
        "FMM 2018 yüklenemiyor",
        // #13 Chinese Simplified
        "无法安装足球经理移动版2018",
        
        // #14 English
        "Common reasons for this are:\n(1) Data was corrupted during download or install - please see the Football Manager Mobile FAQ on the Sports Interactive website for steps to rectify.\n(2) Device is being used as storage medium for a personal computer.\n(3) Not enough space on device.",
        // #14 French
        "Les raisons communes pour ceci sont : \n(1) Les données se sont corrompues durant le téléchargement ou l'installation. Veuillez consulter la FAQ de Football Manager Mobile sur le site de Sports Interactive pour connaître la marche à suivre.\n(2) L'appareil est en cours d'utilisation comme périphérique de stockage pour un ordinateur personnel.\n(3) L'appareil ne dispose pas d'espace suffisant.",
        // #14 Italian
        "Può essere causato da:\n(1) Dati danneggiati durante il download o l'installazione - consulta la sezione delle domande più frequenti di Football Manager Mobile sul sito di Sports Interactive per riprovare.\n(2) Il dispositivo è impiegato come periferica di memoria per il PC.\n(3) Spazio libero sul dispositivo insufficiente.",
        // #14 Spanish
        "Las causas habituales son:\n(1) los datos se han dañado durante la descarga o la instalación; consulta la sección de preguntas frecuentes de Football Manager Mobile, en el sitio web de Sports Interactive, para saber cómo solucionarlo.\n(2) Usas tu dispositivo como medio de almacenamiento de un ordenador personal.\n(3) No hay espacio suficiente en el dispositivo.",
        // #14 Korean
        "이 문제의 흔한 원인:\n(1)다운로드나 설치 중에 데이터가 손상됨. - Sports Interactive 웹사이트의 풋볼 매니저 모바일 FAQ에서 해결 방법을 확인하십시오.\n(2)장치가 PC의 저장 매체로 이용되고 있음.\n(3)장치에 여유 공간이 부족함.",
        // #14 Turkish
        "Bunun yaygın nedenleri:\n(1) Veriler indirme veya yükleme sırasında bozulmuş olabilir. Düzeltme adımları için lütfen Sports Interactive web sitesindeki Football Manager Mobile SSS bölümüne bakın.\n(2) Cihaz, bir bilgisayar için depolama ortamı olarak kullanılıyor olabilir.\n(3) Cihazda yeterince yer bulunmuyor olabilir.",
        // #14 Chinese Simplified
        "常见原因如下： \n(1)在下载或安装过程中数据损坏。请浏览Sports Interactive网站中的足球经理移动版问答解疑区查看修改步骤。 \n(2)该设备被当成个人电脑的储存工具。 \n(3)设备空间不足。",
        
        // #15 English
        "Confirm",
        // #15 French
        "Confirmer",
        // #15 Italian
        "Conferma",
        // #15 Spanish
        "Confirmar",
        // #15 Korean
        "확인",
        // #15 Turkish
        "Onayla",
        // #15 Chinese Simplified
        "确认",
        
        // #16 English
        "Ok",
        // #16 French
        "Ok",
        // #16 Italian
        "Ok",
        // #16 Spanish
        "Vale",
        // #16 Korean
        "OK",
        // #16 Turkish
        "Tamam",
        // #16 Chinese Simplified
        "确定",
        
        // #17 English
        "Cancel",
        // #17 French
        "Annuler",
        // #17 Italian
        "Annulla",
        // #17 Spanish
        "Cancelar",
        // #17 Korean
        "취소",
        // #17 Turkish
        "İptal",
        // #17 Chinese Simplified
        "取消",
        
        // #18 English
        "Warning",
        // #18 French
        "Avertissement",
        // #18 Italian
        "Attenzione",
        // #18 Spanish
        "Aviso",
        // #18 Korean
        "경고",
        // #18 Turkish
        "Uyarı",
        // #18 Chinese Simplified
        "提醒",
        
        // #19 English
        "You are not connected to Wi-Fi and will be downloading data using your mobile provider. Please indicate if you want to continue your download (not recommended).",
        // #19 French
        "Vous n'êtes pas connecté en Wi-Fi et allez télécharger les données avec votre fournisseur mobile. Veuillez indiquer si vous désirez poursuivre le teléchargement (non recommandé).",
        // #19 Italian
        "Connessione Wi-Fi interrotta. Il download dei dati sarà effettuato tramite il tuo gestore telefonico. Continuare il download (non consigliato)?",
        // #19 Spanish
        "No estás conectado a una red Wi-Fi y descargarás los datos a través de tu proveedor de telefonía móvil. Indica si quieres continuar con la descarga (no recomendado).",
        // #19 Korean
        "Wi-Fi에 연결되어 있지 않으므로 모바일 공급자의 데이터 네트워크를 통해 데이터를 다운로드합니다. 다운로드를 계속할지 확인해 주십시오(권장하지 않음).",
        // #19 Turkish
        "Wi-Fi ağına bağlı değilsiniz ve verileri, mobil sağlayıcınızı kullanarak indireceksiniz. Lütfen indirmeye devam etmek isteyip istemediğinizi belirtin (tavsiye edilmez).",
        // #19 Chinese Simplified
        "您没有连接到无线网络，将通过移动设备下载数据。请确认是否继续下载（不建议）。",

        // #20 English
        "Continue",
        // #20 French
        "Continuer",
        // #20 Italian
        "Continua",
        // #20 Spanish
        "Continuar",
        // #20 Korean
        "계속하기",
        // #20 Turkish
        "Devam et",
        // #20 Chinese Simplified
        "继续",

        // #21 English
        "Retry",
        // #21 French
        "Réessayer",
        // #21 Italian
        "Riprova",
        // #21 Spanish
        "Reanudar",
        // #21 Korean
        "재시도",
        // #21 Turkish
        "Tekrar dene",
        // #21 Chinese Simplified
        "重试",

        // #22 English
        "FMM 2018 Installed",
        // #22 French
        "FMM 2018 a été installé",
        // #22 Italian
        "FMM 2018 installato",
        // #22 Spanish
        "FMM 2018 Instalado",
        // #22 Korean
        "FMM 2018 설치 완료",
        // #22 Turkish
        "FMM 2018 Yüklendi",
        // #22 Chinese Simplified
        "已安装足球经理移动版2018",

        // #23 English
        "The game has been installed successfully. Please click 'Ok' and then restart the program.",
        // #23 French
        "L'installation du jeu a réussi. Veuillez sélectionner 'Ok' puis relancer le programme.",
        // #23 Italian
        "Il gioco è stato installato con successo. Seleziona 'Ok' e riavvia l'applicazione.",
        // #23 Spanish
        "El juego se ha instalado correctamente. Por favor, selecciona 'Ok' y entonces reinicia el programa.",
        // #23 Korean
        "게임이 성공적으로 설치되었습니다. OK를 클릭하고 프로그램을 다시 시작하십시오.",
        // #23 Turkish
        "Oyun başarıyla yüklendi. Lütfen 'Tamam'a tıklayın ve programı yeniden başlatın.",
        // #23 Chinese Simplified
        "游戏安装成功。请点击‘确定’并重启",
        
        // #24 English
        "Unable to access SD Card",
        // #24 French
        "Impossible d'accéder à la carte SD",
        // #24 Italian
        "Impossibile accedere alla scheda SD",
        // #24 Spanish
        "Imposible acceder a la tarjeta SD",
        // #24 Korean
        "SD 카드에 액세스할 수 없습니다",
        // #24 Turkish
        "SD Karta erişilemiyor",
        // #24 Chinese Simplified
        "无法查看SD卡",

        // #25 English
        "The app is currently unable to access the device's SD Card. Please ensure the card is not being shared with a computer and restart the application.",
        // #25 French
        "L'application n'arrive pas à accéder à la carte SD de l'appareil. Veuillez vérifier que la carte mémoire n'est pas partagée avec un ordinateur puis relancer l'application.",
        // #25 Italian
        "L'applicazione non può accedere alla scheda SD del dispositivo. Assicurarsi che la scheda  non sia condivisa con un computer e riavviare l'applicazione.",
        // #25 Spanish
        "En estos momentos, la aplicación no puede acceder a los dispositivos de las tarjetas SD. Por favor, asegúrate de que la tarjeta no está siendo compartida con un ordenador y reinicia la aplicación.",
        // #25 Korean
        "현재 앱이 장치의 SD 카드에 액세스하지 못하고 있습니다. SD 카드가 PC와 공유되고 있지 않은지 확인한 다음 앱을 다시 시작하십시오.",
        // #25 Turkish
        "Uygulama şu an cihazın SD kartına erişemiyor. Lütfen kartın bir bilgisayarla paylaşılmadığından emin olun ve uygulamayı yeniden başlatın.",
        // #25 Chinese Simplified
        "游戏目前无法进入设备SD卡。请确保没有与电脑共用SD卡并重启应用。",

        // #26 English
        "This device does not have a high enough resolution to support playing the game, 480x320 minimum resolution required. Please contact us via the Sports Interactive forums to let us know which device you are using so we can make sure it is correctly blocked for purchase.",
        // #26 French
        "Cet appareil n'a pas une résolution suffisante pour permettre de jouer au jeu, une résolution minimum de 480x320 étant requise. Veuillez nous faire savoir quel appareil vous utilisez via les forums de Sports Interactive afin de nous puissions bloquer son achat si besoin est.",
        // #26 Italian
        "Questo dispositivo non ha un alta risoluzione sufficiente a sostenere il gioco, che richiede una risoluzione minima di 480x320. Contattaci nel forum di Sports Interactive e facci sapere quale dispositivo stai usando, così da permetterci di bloccare l'acquisto.",
        // #26 Spanish
        "Este dispositivo no tiene una resolución suficientemente alta para ser compatible con el juego. Se requiere una resolución mínima de 480x320. Ponte en contacto con nosotros a través de los foros de Sports Interactive y haznos saber el tipo de dispositivo que estás usando para asegurarnos de que bloqueamos las compras desde el mismo.",
        // #26 Korean
        "이 장치는 게임을 플레이하는 데 필요한 최소 해상도인 480x320을 지원하지 않습니다. Sports Interactive 포럼을 통해 어떤 장치를 쓰고 계신지 알려 주시면 해당 장치로 앱을 구매할 수 없도록 조치하겠습니다",
        // #26 Turkish
        "Bu cihaz, oyunu oynamayı destekleyecek kadar yüksek çözünürlüğe sahip değil. En az 480x320 çözünürlük gerekli. Lütfen Sports Interactive forumları üzerinden bizimle iletişime geçerek bize hangi cihazı kullandığınızı bildirin ve biz de bu cihazın satın alım için doğru şekilde engellenmesini sağlayalım.",
        // #26 Chinese Simplified
        "设备像素过低，无法进行游戏，最低像素要求是480x320。请在Sports Interactive论坛联系我们，告诉我们您使用的设备，以便我们禁止该设备购买游戏。",

        // #27 English
        "Force install",
        // #27 French
        "Forcer",
        // #27 Italian
        "Forza",
        // #27 Spanish
        "Fuerza",
        // #27 Korean
        "강제 설치",
        // #27 Turkish
        "Yüklemeye zorla",
        // #27 Chinese Simplified
        "强制安装",

        // #28 English
        "Are you sure you want to exit the game?",
        // #28 French
        "Sortir du jeu?",
        // #28 Italian
        "Esci dal gioco?",
        // #28 Spanish
        "Salir del juego?",
        // #28 Korean
        "정말로 게임을 종료하시겠습니까?",
        // #28 Turkish
        "Oyundan çıkmak istediğinize emin misiniz?",
        // #28 Chinese Simplified
        "您确认要退出游戏吗？",

        // #29 English
        "Restoring Transactions",
        // #29 French
        "Reprise des transactions",
        // #29 Italian
        "Ripristino Acquisti",
        // #29 Spanish
        "Restableciendo transacciones",
        // #29 Korean
        "거래 내역 복원 중",
        // #29 Turkish
        "İşlemler Geri Alınıyor",
        // #29 Chinese Simplified
        "恢复事务中",

        // #30 English
        "In-App Transactions not supported on this device",
        // #30 French
        "Les achats intégrés ne sont pas compatibles avec cet appareil",
        // #30 Italian
        "Acquisti In-App non disponibili su questo dispositivo",
        // #30 Spanish
        "Las compras integradas no son compatibles con este dispositivo",
        // #30 Korean
        "이 장치는 인 앱 거래를 지원하지 않습니다",
        // #30 Turkish
        "Uygulama İçi İşlemler bu cihazda desteklenmiyor",
        // #30 Chinese Simplified
        "此设备不支持应用内交易",

        // #31 English
        "Purchase attempt failed",
        // #31 French
        "Échec de l’achat",
        // #31 Italian
        "Acquisto non riuscito",
        // #31 Spanish
        "No se ha completado la compra",
        // #31 Korean
        "구입 시도 실패",
        // #31 Turkish
        "Satın alma denemesi başarısız oldu",
        // #31 Chinese Simplified
        "购买失败",

        // #32 English
        "Purchase completed",
        // #32 French
        "Achat réussi",
        // #32 Italian
        "Acquisto completato",
        // #32 Spanish
        "Compra completada",
        // #32 Korean
        "구입 완료",
        // #32 Turkish
        "Satın alım tamamlandı",
        // #32 Chinese Simplified
        "购买完成",

        // #33 English
        "In order to run Football Manager Mobile the game needs to fetch the latest skin data from our servers, please indicate whether you wish to include player pictures (large download) or just the basic skin data required for the game.",
        // #33 French
        "Afin de lancer Football Manager Mobile, le jeu doit récupérer les dernières données de nos serveurs. Veuillez indiquer si vous désirez inclure les images des joueurs (téléchargement lourd) ou simplement les données d'apparence de base pour le jeu.",
        // #33 Italian
        "Per avviare Football Manager Mobile, il gioco deve poter recuperare i dati più recenti dai nostri server. Includere le immagini dei giocatori (download lento) o solo le skin di base richieste dal gioco?",
        // #33 Spanish
        "Para poder iniciar Football Manager Mobile, el juego necesita recopilar los últimos datos de nuestros servidores; indica si deseas incluir imágenes de los jugadores (descarga completa) o solo la apariencia básica necesaria para jugar.",
        // #33 Korean
        "풋볼 매니저 모바일 게임을 실행하려면 서버에서 최신 스킨 데이터를 가져와야 합니다. 선수 사진(대용량 다운로드)을 포함할지 아니면 게임에 필요한 기본 스킨 데이터만 다운로드할지 선택하십시오.",
        // #33 Turkish
        "Football Manager Mobile'ın çalışabilmesi için oyunun sunucularımızdan en yeni tema verilerini getirmesi gerekiyor. Lütfen oyuncu resimlerinin (büyük boyutlu indirme) dâhil olmasını mı istiyorsunuz yoksa sadece oyun için gerekli olan temel tema verilerini mi istiyorsunuz belirtin.",
        // #33 Chinese Simplified
        "为确保足球经理移动版正常运行，游戏需要从服务器获取最新外观数据。请确认是否要包含球员图片（下载量大）还是仅需游戏所需的基础外观数据。",

        // #34 English
        "Player Pictures",
        // #34 French
        "Grand téléchargement",
        // #34 Italian
        "Pacchetto completo",
        // #34 Spanish
        "Descarga completa",
        // #34 Korean
        "선수 사진",
        // #34 Turkish
        "Oyuncu Resimleri",
        // #34 Chinese Simplified
        "球员图片",

        // #35 English
        "Basic Data Only",
        // #35 French
        "Données de base seulement",
        // #35 Italian
        "Solo dati essenziali",
        // #35 Spanish
        "Descarga Básica",
        // #35 Korean
        "기본 데이터만",
        // #35 Turkish
        "Sadece Temel Veriler",
        // #35 Chinese Simplified
        "仅需基础数据",

        // #36 English
        "Could not verify licence with Google Play Store. Please ensure you have an official copy of the game and check your connection to Play Store. If you have received this message in error, please contact SEGA customer support including your Google Play Receipt ID and the following reference number: help@support.example",
        // #36 French
        "Impossible de vérifier la licence de Google Play Store. Veuillez vous assurer que vous possédez une version officielle du jeu et vérifier votre connexion au Play Store. Si vous avez reçu ce message d'erreur, veuillez contacter le service clientèle de SEGA en incluant le numéro de référence suivant : help@support.example",
        // #36 Italian
        "Impossibile verificare la licenza con Google Play. Assicurati di avere una copia originale del gioco e verifica la connessione a Google Play. Se hai ricevuto questo messaggio per errore, contatta l'Assistenza clienti SEGA (help@support.example) e fornisci il seguente codice di riferimento.",
        // #36 Spanish
        "No ha sido posible verificar la licencia de Google Play Store. Comprueba que posees una copia original del juego y comprueba tu conexión al Play Store. Si has recibido este mensaje por error, por favor, ponte en contacto con el servicio de atención al cliente de SEGA e incluye el siguiente número de referencia: help@support.example.",
        // #36 Korean
        "Google Play 스토어와 라이선스를 인증하지 못했습니다. 공식 게임을 가지고 있는지 확인하고 Play 스토어와의 연결을 확인하십시오. 문제가 없는데 이 메시지를 받았으면 다음 참고 숫자를 포함하여 SEGA 고객 지원으로 연락 주십시오: help@support.example",
        // #36 Turkish
        "Google Play Store ile lisans doğrulanamadı. Lütfen oyunun resmi bir kopyasına sahip olduğunuzdan emin olun ve Play Store bağlantınızı kontrol edin. Bu mesajı yanlışlıkla aldıysanız lütfen şu referans numarasını ileterek SEGA müşteri destek ekibi ile iletişime geçin: help@support.example",
        // #36 Chinese Simplified
        "无法与谷歌商店验证版权。请确保您的游戏是官方正版并查看与商店的连接是否正常。如果您错误收到这条信息，请联系世嘉客服help@support.example并附上以下识别号：",

        // #37 English
        "Your maximum daily download limit has been exceeded. If you have received this message in error, please contact help@support.example and provide the following information.",
        // #37 French
        "Votre limite quotidienne de téléchargements a été atteinte. Si ce message vous est parvenu par erreur, veuillez contacter help@support.example en leur fournissant les informations suivantes.",
        // #37 Italian
        "Hai superato il limite massimo giornaliero di download. Se hai ricevuto questo messaggio per errore, contatta help@support.example e fornisci le seguenti informazioni.",
        // #37 Spanish
        "Has sobrepasado tu límite diario de descargas. Si has recibido este mensage por error, ponte en contacto con help@support.example y comunícales la siguiente información.",
        // #37 Korean
        "일일 최대 다운로드 제한을 초과했습니다. 문제가 없는데 이 메시지를 받았으면 다음 정보를 포함하여 help@support.example로 연락 주십시오.",
        // #37 Turkish
        "Günlük maksimum indirme sınırına ulaştınız. Bu mesajı yanlışlıkla aldıysanız lütfen help@support.example ile iletişime geçin ve şu bilgiyi sağlayın.",
        // #37 Chinese Simplified
        "您已达每日下载上限。如果您错误收到这条信息，请联系help@support.example并附上以下信息。",

        // #38 English
        "The download failed because the server returned an error. Please check the date and time on your device. For further help, contact help@support.example and provide the following information.",
        // #38 French
        "Échec du téléchargement : le réseau a généré une erreur. Veuillez vérifier la date et l’heure de votre appareil. Pour obtenir plus d’aide, veuillez contacter help@support.example en leur fournissant les informations suivantes.",
        // #38 Italian
        "Il download non è riuscito perché il server ha riportato un errore. Controlla l'ora e la data sul tuo dispositivo. Per ulteriore assistenza, contatta help@support.example e fornisci le seguenti informazioni.",
        // #38 Spanish
        "No se ha completado la descarga porque el servidor ha detectado un error. Comprueba la fecha y la hora de tu dispositivo. Para obtener más ayuda, ponte en contacto con help@support.example y proporciónales la siguiente información.",
        // #38 Korean
        "서버에서 오류를 반환하여 다운로드에 실패했습니다. 장치의 날짜와 시간을 확인하십시오. 도움이 더 필요하면 다음 정보를 포함하여 help@support.example로 연락 주십시오.",
        // #38 Turkish
        "Sunucu bir hata verdiği için indirme başarısız oldu. Lütfen cihazınızdaki tarihi ve saati kontrol edin. Daha fazla yardım için help@support.example ile iletişime geçin ve şu bilgiyi sağlayın.",
        // #38 Chinese Simplified
        "服务器返回错误，下载失败。请查看您设备上的数据和时间。如需更多帮助，请联系help@support.example并附上以下信息。",

        // #39 English
        "Android Device ID: %1$s",
        // #39 French
        "ID de l'aappareil Android: %1$s",
        // #39 Italian
        "ID Dispositivo Android: %1$s",
        // #39 Spanish
        "Dispositivo Android: %1$s",
        // #39 Korean
        "Android 장치 ID: %1$s",
        // #39 Turkish
        "Android Cihaz Kimliği: %1$s",
        // #39 Chinese Simplified
        "安卓设备ID： %1$s",

        // #40 English
        "Unable to connect to download servers. Please make sure a network connection is available and Google Play is installed. Please check your device is set to the correct date and time. For further help, contact help@support.example.",
        // #40 French
        "Impossible de se connecter aux serveurs de téléchargement. Assurez-vous qu’une connexion réseau soit disponible et que Google Play soit installé. Veuillez vérifier que votre appareil soit réglé à la date et à l’heure correctes. Pour obtenir plus d’aide, veuillez contacter help@support.example.",
        // #40 Italian
        "Impossibile connettersi ai server per effettuare il download. Assicurati che la connessione sia disponibile e che Google Play sia installato. Verifica inoltre che la data e l'ora sul tuo dispositivo siano corrette. Per ulteriore assistenza, contatta help@support.example.",
        // #40 Spanish
        "No se ha podido conectar con los servidores de descarga. Asegúrate de tener una conexión a la red disponible y Google Play instalado. Comprueba que tu dispositivo tiene la fecha y la hora correctas. Para obtener más ayuda, ponte en contacto con help@support.example.",
        // #40 Korean
        "다운로드 서버와 연결할 수 없습니다. 네트워크 연결을 이용할 수 있는지, Google Play가 설치되어 있는지 확인하십시오. 장치의 날짜와 시간이 올바른지도 확인하십시오. 도움이 더 필요하면 help@support.example로 연락 주십시오.",
        // #40 Turkish
        "İndirme sunucularına bağlanılamıyor. Lütfen ağ bağlantınızın mevcut olduğundan ve Google Play'in yüklü olduğundan emin olun. Lütfen cihazınızın tarihinin ve saatinin doğru ayarlanıp ayarlanmadığını kontrol edin. Daha fazla yardım için help@support.example ile iletişime geçin.",
        // #40 Chinese Simplified
        "无法连接到下载服务器。请确保网络连接正常并已安装谷歌商店。请查看设备数据和时间设置是否正确。如需更多帮助，请联系help@support.example。",

        // #41 English
        "Please sign in to your Google Play account and try again.",
        // #41 French
        "Veuillez vous connecter à votre compte Google Play et réessayer.",
        // #41 Italian
        "Effettua l’accesso al tuo account Google Play e riprova.",
        // #41 Spanish
        "Inicia una sesión con tu cuenta de Google Play y vuelve a intentarlo.",
        // #41 Korean
        "Google Play 계정에 로그인한 다음 다시 시도하십시오.",
        // #41 Turkish
        "Lütfen Google Play hesabınızla oturum açın ve tekrar deneyin.",
        // #41 Chinese Simplified
        "请登录谷歌商店账号并再次尝试。",

        // #42 English
        "Unable to connect to Google Play Store. Please ensure Play Store is functioning correctly on your device and you are signed in. Use of emulators may cause this error – disable them if running. Please contact help@support.example for further assistance.",
        // #42 French
        "Impossible de se connecter à Google Play Store. Veuillez vérifier que Play Store fonctionne correctement sur votre appareil et que vous êtes bien connecté(e). L’utilisation d’émulateurs peut provoquer une telle erreur : veuillez-les désactiver si c’est le cas. Pour obtenir plus d’aide, veuillez contacter help@support.example.",
        // #42 Italian
        "Impossibile connettersi a Google Play. Verifica che funzioni correttamente sul tuo dispositivo ed effettua l’accesso. Assicurati inoltre di disattivare qualsiasi emulatore poiché potrebbe essere la causa di questo errore. Per ulteriore assistenza, contatta help@support.example.",
        // #42 Spanish
        "Imposible conectar con Google Play Store. Comprueba que el Play Store funciona correctamente en tu dispositivo y que has iniciado sesión. El uso de emuladores podría estar generando este error, así que, si están activos, desactívalos. Si necesitas más ayuda, ponte en contacto con help@support.example.",
        // #42 Korean
        "Google Play 스토어에 연결할 수 없습니다. Play 스토어가 장치에서 제대로 작동하는지, 그리고 로그인되어 있는지 확인하십시오. 에뮬레이터를 사용 중이면 이 오류가 발생할 수 있으니 비활성화하십시오. 도움이 더 필요하면 help@support.example로 연락 주십시오.",
        // #42 Turkish
        "Google Play Store'a bağlanılamıyor. Lütfen Play Store'un cihazınızda doğru çalıştığından ve oturumu açmış olduğunuzdan emin olun. Emülatör kullanımı bu hataya yol açabilir. Emülatör çalışıyorsa devre dışı bırakın. Daha fazla yardım için lütfen help@support.example ile iletişime geçin.",
        // #42 Chinese Simplified
        "无法连接到谷歌商店。请确保商店在设备上正常运行而且您已登录。使用模拟器可能会导致报错出现 - 如果运行了模拟器请关闭。如需更多帮助，请联系help@support.example。",

        // #43 English
        "Unable to connect to license servers. Please make sure a network connection is available or try again later.",
        // #43 French
        "Connexion aux serveurs de licence impossible. Veuillez vérifier qu'une connexion réseau est disponible ou réessayez plus tard.",
        // #43 Italian
        "Impossibile connettersi ai server di licenza. Assicurati che sia disponibile una connessione di rete, o riprova più tardi.",
        // #43 Spanish
        "Imposible conectar con los servidores de la licencia. Asegúrate de que la conexión a la red está disponible o vuelve a intentarlo más tarde.",
        // #43 Korean
        "라이선스 서버에 연결할 수 없습니다. 네트워크 연결을 이용할 수 있는지 확인하거나 나중에 다시 시도하십시오.",
        // #43 Turkish
        "Lisans sunucularına bağlanılamıyor. Lütfen bir ağ bağlantısı bulunduğundan emin olun ya da daha sonra tekrar deneyin.",
        // #43 Chinese Simplified
        "无法连接到版权服务器。请确保网络连接正常或稍后重试。",

        // #44 English
        "There is a new version of the app available. Please update it from the Google Play Store.",
        // #44 French
        "Une nouvelle version de l'application est disponible. Veuillez la mettre à jour depuis la boutique Google Play.",
        // #44 Italian
        "È disponibile una nuova versione della app. Aggiornala tramite Google Play.",
        // #44 Spanish
        "Hay disponible una nueva versión de la aplicación. Actualízala desde la tienda de Google Play.",
        // #44 Korean
        "이 앱의 새로운 버전을 이용할 수 있습니다. Google Play 스토어에서 업데이트하십시오.",
        // #44 Turkish
        "Uygulamanın yeni bir sürümü mevcut. Lütfen Google Play Store'dan güncelleyin.",
        // #44 Chinese Simplified
        "游戏应用现已有新版本。请从谷歌商店更新应用。",

        // #45 English
        "Signature verication failed. Please make sure no emulator or patcher is running.",
        // #45 French
        "Échec de vérification de la signature. Veuillez vous assurer qu'aucun émulateur ni patcher ne soit ouvert.",
        // #45 Italian
        "Verifica della firma non riuscita. Assicurati che non siano in esecuzione emulatori o patcher.",
        // #45 Spanish
        "Error de verificación de firma. Asegúrate de que no hay ningún emulador ni parcheador operativo.",
        // #45 Korean
        "서명 확인에 실패했습니다. 에뮬레이터나 패처를 사용 중이면 비활성화하십시오.",
        // #45 Turkish
        "İmza doğrulaması başarısız oldu. Lütfen bir emülatör veya patcher çalışmadığından emin olun.",
        // #45 Chinese Simplified
        "签字验证失败。请确保没有运行模拟器或补丁器。",
    };

    /**
     * Highest valid message number, not a count. With groups numbered 0 to 45, the check in
     * get_translation lets 45 through (45*7 = 315 is not greater than 315), and that group ends at
     * 315 + 6 = 321, the last array slot. The value therefore has to equal the number of groups
     * minus one, and it must be updated whenever a group of seven is appended.
     */
    public int MAX_TRANSLATION_STRINGS = 45;


    /**
     * Returns the cached choice without consulting the system again. The value is ENGLISH until
     * set_language or set_language_as_chinese changes it, and a null locale passed to set_language
     * leaves whatever was stored before.
     */
    public LANGUAGE get_language()
    {
        return device_language;
    }

    /**
     * Returns message number index in the current device_language. It scales the number to the
     * start of its group and then adds the language's offset within the group. The caller is
     * expected to pass 0 to MAX_TRANSLATION_STRINGS; a number above that range falls back to
     * message #0 in the current language instead of throwing. Nothing is formatted; the array
     * element itself is returned. Example: message 6 for SPANISH gives 6*7 = 42, plus 3 = 45,
     * which is Error al descargar.
     */
    String get_translation( int index )
    {
        // Convert to correct array ID
        index *= NUM_LANGUAGES;
        // Compares the scaled index with 45*7 = 315, the first entry of the last group. So message
        // 45 passes, while message 46 (scaled to 322) is reset to 0, the start of group #0, before
        // the language offset is added. NUM_LANGUAGES and MAX_TRANSLATION_STRINGS are public
        // non-final fields, so the stride and the bound are whatever values those fields hold at
        // call time.
        if( index > MAX_TRANSLATION_STRINGS * NUM_LANGUAGES )
            index = 0;
        // Adds the language's position within the group. Each case's offset equals the constant's
        // ordinal in LANGUAGE, so this switch must stay in step with both the enum order and the
        // array layout. Example: message 2 in KOREAN is 14 + 4 = 18, the Korean entry of group #2.
        switch( device_language )
        {
            case ENGLISH:
            {
                // Nothing to do...
            }
            // Each break stops fall-through into the next case. Without it, control would run on
            // and add the following offsets too; for example, ENGLISH falling into FRENCH would
            // return the French text.
            break;
            case FRENCH:
            {
                // French sits one slot after English. Example: message 16 gives 112 + 1 = 113,
                // which is Ok.
                index++;
            }
            break;
            case ITALIAN:
            {
                // Italian is the third entry of a group. Example: message 17 gives 119 + 2 = 121,
                // which is Annulla.
                index += 2;
            }
            break;
            case SPANISH:
            {
                // Spanish is the fourth entry. Example: message 21 gives 147 + 3 = 150, which is
                // Reanudar.
                index += 3;
            }
            break;
            case KOREAN:
            {
                // Korean is the fifth entry. Example: message 0 gives 0 + 4 = 4, the Korean
                // version of the free-space message.
                index += 4;
            }
            break;
            case TURKISH:
            {
                // Turkish is the sixth entry. Example: message 20 gives 140 + 5 = 145, which is
                // Devam et.
                index += 5;
            }
            break;
            case CHINESE_SIMPLIFIED:
            {
                // Chinese Simplified is the last slot. For message 45 it yields 315 + 6 = 321, the
                // final array element. This is why the range check above compares against the
                // group start, 315, rather than against the array end.
                index += 6;
            }
            break;
        }
        // For index 0 to 45 the computed position stays within 0 to 321, so the lookup stays
        // inside the array for every language.
        return translation_strings[index];
    }

    /**
     * Chooses the language from a locale string by testing how the string starts,
     * case-sensitively. It matches en, fr, it, es, tr and zh as prefixes, and Korean only on the
     * exact value ko_KR. A null locale returns early and keeps the previous choice, while an empty
     * or unmatched one ends as ENGLISH. Each non-empty locale is first handed to
     * PISDLIB.PISDSetAndroidLanguage, whether or not it matches a supported language. Debug lines
     * appear only when display_debug is true, except the fallback line, which is always logged.
     */
    void set_language( String locale )
    {
        // Log what the system returned
        if( locale == null )
        {
            // Null needs a branch that returns, because the startsWith calls below would throw
            // NullPointerException on it. display_debug is a public field that callers switch on
            // to get these lines.
            if( display_debug )
            {
                Log.i(APP_TAG, "Language::set_language() - System Language: (null)");
                Log.i(APP_TAG, "Language::set_language() - Language not set");
            }
            // Leaves device_language untouched. A first call with null keeps the default ENGLISH,
            // and a later call keeps whatever was chosen before.
            return;
        }
        else if( locale.length() == 0 )
        {
            // Unlike null, the empty case does not return. It logs here and skips PISDLIB, then
            // matches none of the tests below, so the final else logs the unknown-language line
            // and sets ENGLISH.
            if( display_debug ) {
                Log.i(APP_TAG, "Language::set_language() - System Language: (empty string)");
                Log.i(APP_TAG, "Language::set_language() - Language not set");
            }
        }
        else
        {
            // Only non-empty locales reach this call, and it runs before the enum value is chosen.
            // So the whole string, region part included, is passed on even when this class later
            // falls back to English.
            PISDLIB.PISDSetAndroidLanguage(locale);
            // Logs the raw string before any matching, so the log shows exactly what was received
            // even if it is later treated as unknown.
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - System Language: " + locale);

        }

        // The tests run in order and the first match wins. The two-letter prefixes are all
        // different, so their order does not change the outcome. Example: en_GB and en_US both
        // become ENGLISH, while EN_US matches nothing because of its case and reaches the final
        // else, which also gives ENGLISH.
        if( (locale.startsWith("en")) )
        {
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - ENGLISH detected");
            device_language = LANGUAGE.ENGLISH;
        }
        else if( locale.startsWith("fr") )
        {
            // Every locale starting with fr, such as fr_CA or fr_FR, selects the same French
            // entry.
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - FRENCH detected");
            device_language = LANGUAGE.FRENCH;
        }
        else if( (locale.startsWith("it")) )
        {
            // Every locale starting with it, such as it_IT or it_CH, selects the Italian entry.
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - ITALIAN detected");
            device_language = LANGUAGE.ITALIAN;
        }
        else if( locale.startsWith("es") )
        {
            // es_ES and es_MX both select the Spanish entry, so all Spanish variants share one
            // text.
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - SPANISH detected");
            device_language = LANGUAGE.SPANISH;
        }
        else if( locale.equals("ko_KR") )
        {
            // Korean is the only language matched by equality with the whole string. ko_KR selects
            // it, but ko alone or ko-KR does not and drops to ENGLISH in the final else.
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - KOREAN detected");
            device_language = LANGUAGE.KOREAN;
        }
        else if( locale.startsWith("tr") )
        {
            // Any locale starting with tr selects the Turkish entry.
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - TURKISH detected");
            device_language = LANGUAGE.TURKISH;
        }
        else if( locale.startsWith("zh") )
        {
            // Every zh locale, including ones with a region such as zh_TW or zh_HK, is mapped to
            // the simplified Chinese text, since the table holds no other Chinese entry.
            if( display_debug )
                Log.i(APP_TAG, "Language::set_language() - CHINESE SIMPLIFIED detected");
            device_language = LANGUAGE.CHINESE_SIMPLIFIED;
        }
        else
        {
            // Logged regardless of display_debug, so an empty or unsupported locale always leaves
            // a trace in the log. Example: de_DE fails every test above and ends here. As a
            // non-empty string, it was still passed to PISDLIB earlier.
            Log.i(APP_TAG, "Language::set_language() - UNKNOWN, using ENGLISH");
            // Assigned explicitly rather than keeping the old value. So a later call with an
            // unsupported locale moves a previously chosen French or Korean back to English.
            device_language = LANGUAGE.ENGLISH;
        }
    }

    /**
     * Forces CHINESE_SIMPLIFIED whatever the system locale is, without calling PISDLIB or logging
     * anything. It only overwrites device_language, so whichever of this method and set_language
     * runs last decides the language. The exception is a set_language call with null, which
     * returns early and leaves this choice in place.
     */
    void set_language_as_chinese(  )
    {
        device_language = LANGUAGE.CHINESE_SIMPLIFIED;
    }
}
