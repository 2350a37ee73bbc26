Placeholder for the game data pack (Resource.ccp). The real pack comes from the OBB or the download.
